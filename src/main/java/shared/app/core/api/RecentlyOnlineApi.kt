package shared.app.core.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.online.ApiRecentlyLoginUsersResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The users who came online lately, for the signed-in user [uid]. */
interface RecentlyOnlineApi {
    @GET("api/user/recently_online")
    suspend fun fetch(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiRecentlyLoginUsersResponse>
}
