package lib.app.core.push.common.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/** The push endpoints: a phone's push token for the signed-in user, and reports of arrived and tapped pushes. */
interface PushApi {
    /** [channel]: 2 JPush, 3 MiPush, 8 HMS. */
    @FormUrlEncoded
    @POST("api/push/token/register")
    suspend fun registerToken(
        @Field("token") token: String,
        @Field("channel") channel: Int,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<Any>

    /** [source]: 5 MiPush, 6 JPush, 8 HMS; [type] 1 a notification. */
    @FormUrlEncoded
    @POST("api/push/report/arrive")
    suspend fun reportArrive(
        @Field("taskid") taskId: String?,
        @Field("source") source: String,
        @Field("type") type: String,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<Any>

    @FormUrlEncoded
    @POST("api/push/report/click")
    suspend fun reportClick(
        @Field("taskid") taskId: String?,
        @Field("source") source: String,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<Any>
}
