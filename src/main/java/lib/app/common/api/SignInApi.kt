package lib.app.common.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.ApiCommonSignBean
import com.galleza.soulmatch.http.ApiCommonSignStatusBean
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The daily check-in of the signed-in user [uid]. */
interface SignInApi {
    @GET("api/sign/status")
    suspend fun signStatus(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiCommonSignStatusBean>

    @POST("api/sign/sign_in")
    suspend fun signIn(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiCommonSignBean>
}
