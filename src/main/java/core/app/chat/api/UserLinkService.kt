package core.app.chat.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.ApiLinkFinancialBean
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The chat's call requests: the price of a call with a user, and the invitation to verify as a real person. */
interface UserLinkService {
    @GET("api/link/financial")
    suspend fun getLinkFinancial(@Query("target_uid") targetUid: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiLinkFinancialBean>

    @POST("api/link/invite_verify")
    suspend fun inviteVerify(@Query("target_uid") targetUid: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>
}
