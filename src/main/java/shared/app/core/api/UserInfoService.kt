package shared.app.core.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.UserDataBean
import com.galleza.soulmatch.http.ApiUploadFileBean
import com.galleza.soulmatch.http.ApiUploadFileParam
import com.galleza.soulmatch.http.ApiUserDefaultAdultBirthBean
import com.galleza.soulmatch.http.ApiUserInfoStatusBean
import com.galleza.soulmatch.http.ApiUserUpdateInfoParam
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The signed-in user's own profile: filling it in, its state, the pickers' options. `uid` is that user. */
interface UserInfoService {
    /** Changes the given fields of the profile; answers the new profile as JSON text. */
    @POST("api/user/update_info")
    suspend fun updateUserInfo(@Body param: ApiUserUpdateInfoParam, @Query("uid") uid: Int = UserManager.ins().uid): UserDataBean

    @POST("api/user/update_info")
    suspend fun updateInfo(@Body param: ApiUserUpdateInfoParam, @Query("uid") uid: Int = UserManager.ins().uid): UserDataBean

    @POST("api/user/update_info")
    suspend fun uploadInfo(@Body param: ApiUserUpdateInfoParam, @Query("uid") uid: Int = UserManager.ins().uid): UserDataBean

    /** Which parts of the profile are filled in. */
    @GET("api/user/status")
    suspend fun getUserInfoStatus(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiUserInfoStatusBean>

    /** The birth date the picker starts at: the latest one of an adult. */
    @GET("api/user/default_birth")
    suspend fun requestAdultBirth(): ApiResult<ApiUserDefaultAdultBirthBean>

    /** The profile pickers' options (emotion, height, job...) as JSON text. */
    @GET("api/user/setting/property")
    suspend fun getSettingProperty(): ApiResult<String>

    /** Uploads a file (an avatar...); answers its url. */
    @POST("api/upload/file")
    suspend fun upload(@Body file: ApiUploadFileParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiUploadFileBean>
}
