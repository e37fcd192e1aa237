/*
 * Declares the Retrofit suspend calls for fetching and sending messages and for listing, cleaning,
 * pinning, deleting and reading conversations. Each call adds a uid query that defaults to
 * UserManager.ins().uid. That default is read again on every call that leaves uid out, so a change
 * of signed-in user applies without rebuilding the service. The two message calls return their
 * bean directly, and the conversation calls return ApiResult.
 */
package common.im.core.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.ApiV2ConversationParam
import com.galleza.soulmatch.http.ApiV2ConversationStickParam
import com.galleza.soulmatch.http.ApiV2ConversationsBean
import com.galleza.soulmatch.http.ApiV2MessageCleanMsgsParam
import com.galleza.soulmatch.http.ApiV2MessageFetchBean
import com.galleza.soulmatch.http.ApiV2MessageFetchParam
import com.galleza.soulmatch.http.ApiV2MessageSendBean
import com.galleza.soulmatch.http.ApiV2MessageSendParam
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** One-to-one messages of the signed-in user. */
interface MessageApi {
    /**
     * Returns the fetch bean itself rather than an ApiResult, so the caller reads the bean's own
     * fields for the result.
     */
    @POST("api/v2/message/fetch")
    suspend fun fetchMessages(
        @Body param: ApiV2MessageFetchParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiV2MessageFetchBean

    /**
     * Also returns its bean unwrapped, and the message to send travels in the JSON body.
     */
    @POST("api/v2/message/send")
    suspend fun sendMessage(
        @Body param: ApiV2MessageSendParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiV2MessageSendBean

    /**
     * A GET call, so the uid query is its only input and no body is sent.
     */
    @GET("api/v2/message/conversations")
    suspend fun fetchConversations(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiV2ConversationsBean>

    /**
     * Calls that bring back no payload are typed ApiResult<Any>, so callers only check the
     * outcome.
     */
    @POST("api/v2/message/clean")
    suspend fun cleanMessages(
        @Body param: ApiV2MessageCleanMsgsParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<Any>

    /**
     * The uid in the query names the user whose list is pinned, and the body names the
     * conversation.
     */
    @POST("api/v2/message/conversation/stick")
    suspend fun stickConversation(
        @Body param: ApiV2ConversationStickParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<Any>

    /** Drops the conversation from the asker's list (all of them for target 0); the peer keeps it. */
    @POST("api/v2/message/conversation/delete")
    suspend fun deleteConversation(
        @Body param: ApiV2ConversationParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<Any>

    /** Marks the received messages of the conversation (of all of them for target 0) read. */
    @POST("api/v2/message/read")
    suspend fun markRead(
        @Body param: ApiV2ConversationParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<Any>
}
