/*
 * Retrofit suspend endpoints that each return the ApiResult envelope. The calls with a JSON body
 * set their Content-Type header, while the two GET calls name the room by the liveid query. Every
 * call except fetchMessages adds a uid query parameter, and its default reads
 * UserManager.ins().uid on each call, so a change of signed-in user shows in the next request.
 */
package app.main.core.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.family.http.RedPackageSendParam
import com.galleza.soulmatch.http.ApiChatGroupFetchParam
import com.galleza.soulmatch.http.ApiChatGroupFetchRefParam
import com.galleza.soulmatch.http.ApiChatGroupForbidStatusBean
import com.galleza.soulmatch.http.ApiChatGroupKeepAliveHttpParam
import com.galleza.soulmatch.http.ApiChatGroupMessagesBean
import com.galleza.soulmatch.http.ApiChatGroupRefCountBean
import com.galleza.soulmatch.http.ApiChatGroupSendBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/** A group chat's messages (`uid` the signed-in user): history, sending, keep-alive, the user's mute state and the messages that mention them. */
interface GroupChatApi {

    /**
     * The only call without a uid query, so the body alone decides which messages come back.
     */
    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/fetch")
    suspend fun fetchMessages(@Body param: ApiChatGroupFetchParam): ApiResult<ApiChatGroupMessagesBean>

    /**
     * The body is a RedPackageSendParam, and the answer is an ApiChatGroupSendBean.
     */
    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/send")
    suspend fun send(@Body param: RedPackageSendParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiChatGroupSendBean>

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/keepalive")
    suspend fun keepAlive(@Body param: ApiChatGroupKeepAliveHttpParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    /**
     * These GET calls send no body, so they set no Content-Type header.
     */
    @GET("api/chatgroup/forbid_status")
    suspend fun getForbidStatus(@Query("liveid") liveId: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiChatGroupForbidStatusBean>

    @GET("api/chatgroup/ref_count")
    suspend fun getNewRefCount(@Query("liveid") liveId: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiChatGroupRefCountBean>

    /**
     * A POST with a JSON body that answers with the same ApiChatGroupMessagesBean as
     * fetchMessages.
     */
    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/fetch_ref")
    suspend fun fetchRefMessages(@Body param: ApiChatGroupFetchRefParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiChatGroupMessagesBean>
}
