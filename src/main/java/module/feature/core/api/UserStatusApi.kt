/*
 * Declares Retrofit suspend calls for the four switches. Each switch has a GET that reads its
 * HideStatus and a POST to the same path that sends an ApiSetUserStatusParam; both pass the uid as
 * a query parameter. The uid default is read from UserManager on every call, so it follows whoever
 * is signed in when the call is made.
 */
package module.feature.core.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.ApiSetUserStatusParam
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The signed-in user's four privacy switches: profile, gift wall, level and entrance effect. */
interface UserStatusApi {
    /** A switch's state: [hide] 1 hidden, 0 shown. */
    data class HideStatus(val hide: Int = 0)

    /**
     * A caller reads hide here: 1 means the profile is hidden from others, and 0 means it is
     * shown.
     */
    @GET("api/user/privacy/profile")
    suspend fun getPrivacyStatus(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<HideStatus>

    /**
     * This call shares its path with the read, and only the HTTP method tells them apart. If the
     * path changes, change both declarations together.
     */
    @POST("api/user/privacy/profile")
    suspend fun setPrivacyStatus(@Body param: ApiSetUserStatusParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    @GET("api/user/privacy/gift")
    suspend fun getGiftStatus(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<HideStatus>

    @POST("api/user/privacy/gift")
    suspend fun setGiftStatus(@Body param: ApiSetUserStatusParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    @GET("api/user/privacy/level")
    suspend fun getLevelStatus(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<HideStatus>

    @POST("api/user/privacy/level")
    suspend fun setLevelStatus(@Body param: ApiSetUserStatusParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    /**
     * The entrance effect switch follows the same GET and POST pairing as the other three.
     */
    @GET("api/user/privacy/effect")
    suspend fun getEffectStatus(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<HideStatus>

    @POST("api/user/privacy/effect")
    suspend fun setEffectStatus(@Body param: ApiSetUserStatusParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>
}
