package common.app.core.api

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.http.AccessListBean
import retrofit2.http.GET
import retrofit2.http.Query

/** Who visited a user's profile. */
interface UserAccessService {
    /** The visitors of user [uid]'s profile, the latest visit first, from the [offset]th on. */
    @GET("api/user/access/list")
    suspend fun getAccessList(@Query("uid") uid: Int, @Query("offset") offset: Int = 0): ApiResult<AccessListBean>
}
