package common.app.main.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.ApiUserIntimacyListBean
import retrofit2.http.GET
import retrofit2.http.Query

/** The signed-in user's friends: the users they share intimacy with, closest first. */
interface IntimacyApi {
    @GET("api/user/intimacy/list")
    suspend fun getIntimacyList(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiUserIntimacyListBean>
}
