package app.feature.common.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.UserDataBean
import com.galleza.soulmatch.http.ApiUserAggregationBean
import com.galleza.soulmatch.http.ApiUserAuthTypeBean
import com.galleza.soulmatch.http.ApiUserInfoStatusBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The user endpoints; `uid` is the signed-in user who asks. */
interface UserApi {
    /** User [id]'s profile as JSON text. */
    @GET("api/user/info")
    suspend fun getUserInfo(@Query("id") id: Int): UserDataBean

    /** With [reqType] 1: user [id]'s real-person verification state. */
    @GET("api/user/info")
    suspend fun getUserInfo(@Query("id") id: Int, @Query("req_type") reqType: Int): ApiResult<ApiUserAuthTypeBean>

    /** Which parts of the signed-in user's profile are filled in. */
    @GET("api/user/status")
    suspend fun status(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiUserInfoStatusBean>

    /** The parts named in [fields] (comma-separated, all when empty) of what is shown about user [id]. */
    @GET("api/user/aggregation")
    suspend fun getAggregation(@Query("id") id: Int, @Query("fields") fields: String = ""): ApiResult<ApiUserAggregationBean>

    /** What the signed-in user sees on user [id]'s profile; the back end counts it as a visit. */
    @GET("api/user/aggregation")
    suspend fun getUserAggregation(@Query("id") id: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiUserAggregationBean>

    /** Changes the profile fields of [info] (name to value); answers the new profile. */
    @POST("api/user/update_info")
    suspend fun updateUserInfo(@Body info: Map<String, String>, @Query("uid") uid: Int = UserManager.ins().uid): UserDataBean
}
