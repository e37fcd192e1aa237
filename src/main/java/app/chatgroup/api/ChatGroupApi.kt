/*
 * Retrofit suspend calls for chat-group red packets. The client sends a packet, reads the room's
 * send limits, fetches a packet's details, then opens it. Send, info and open are JSON POSTs that
 * add the user id as a query parameter.
 */
package app.chatgroup.api

import com.galleza.soulmatch.family.http.RedPackageSendParam
import com.galleza.soulmatch.http.ApiChatGroupSendBean
import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/** The red-packet calls; `uid` is the signed-in user who sends, opens or looks. */
interface ChatGroupApi {

    /**
     * Sends the packet described by the JSON body. The `uid` default is read from UserManager on
     * each call that omits it.
     */
    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/send")
    suspend fun sendRedPack(
        @Body request: RedPackageSendParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<ApiChatGroupSendBean>

    /**
     * Room-wide limits, so no `uid` is sent, only the room id.
     */
    @GET("api/chatgroup/send_redpack_config")
    suspend fun getSendRedPackConfig(@Query("liveid") liveId: Int) : ApiResult<ApiChatGroupSendRedPackConfigBean>

    /**
     * Uses the same room and message body as openRedPack, so one param object can serve both
     * calls.
     */
    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/redpack_info")
    suspend fun getRedPackInfo(
        @Body request: ApiChatGroupOpenRedPackParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ) : ApiResult<ApiChatGroupRedPackInfoBean>

    /**
     * The response body type is left open, so callers can only act on the result's status.
     */
    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/open_redpack")
    suspend fun openRedPack(
        @Body request: ApiChatGroupOpenRedPackParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ) : ApiResult<*>

}
