/*
 * Declares a Retrofit suspend call that posts the parameter object as a JSON request body and is
 * awaited from a coroutine.
 */
package common.app.core.api

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.http.ApiChatGroupOnlineUsersBean
import com.galleza.soulmatch.http.ApiChatGroupOnlineUsersParam
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/** The users online in a group chat. */
interface GroupChatService {
    /**
     * The header sends the body as JSON, and the online users come back wrapped in ApiResult.
     */
    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/online_users")
    suspend fun getOnlineUsers(@Body param: ApiChatGroupOnlineUsersParam): ApiResult<ApiChatGroupOnlineUsersBean>
}
