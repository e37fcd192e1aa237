package app.main.core.api

import com.cynorex.network.ApiResult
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

/** A group chat's messages: history, sending, keep-alive, the user's mute state and the messages that mention them. */
interface GroupChatApi {

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/fetch")
    suspend fun fetchMessages(@Body param: ApiChatGroupFetchParam): ApiResult<ApiChatGroupMessagesBean>

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/send")
    suspend fun send(@Body param: RedPackageSendParam): ApiResult<ApiChatGroupSendBean>

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/keepalive")
    suspend fun keepAlive(@Body param: ApiChatGroupKeepAliveHttpParam): ApiResult<Any>

    @GET("api/chatgroup/forbid_status")
    suspend fun getForbidStatus(@Query("liveid") liveId: Int): ApiResult<ApiChatGroupForbidStatusBean>

    @GET("api/chatgroup/ref_count")
    suspend fun getNewRefCount(@Query("liveid") liveId: Int): ApiResult<ApiChatGroupRefCountBean>

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/fetch_ref")
    suspend fun fetchRefMessages(@Body param: ApiChatGroupFetchRefParam): ApiResult<ApiChatGroupMessagesBean>
}
