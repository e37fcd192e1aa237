/*
 * A Retrofit interface for the video appointment endpoints. Its paths have no leading slash, so
 * Retrofit resolves them against the base URL's path, while MatchApi's paths start at the host
 * root. Every call appends the current user's uid as a query parameter, evaluated per call. The
 * POST calls send a request object through Retrofit's body converter.
 */
package app.link.call

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VideoAppointmentApi {
    /**检查约会状态*/
    @GET("api/video_appointment/check_status")
    suspend fun checkStatus(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<AppointmentStatusBean>

    /**
     * Apply returns the same AppointmentStatusBean as checkStatus, so the caller can read the new
     * state without another check.
     */
    @POST("api/video_appointment/apply")
    suspend fun applyAppointment(@Body body: AppointmentApplyRequest, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<AppointmentStatusBean>

    /** 获取用户信息*/
    @GET("api/video_appointment/info")
    suspend fun getInfo(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<AppointmentInfoBean>

    /**更新用户信息*/
    @POST("api/video_appointment/update")
    suspend fun updateAppointment(@Body body: AppointmentUpdateRequest, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<*>

    /**
     * Adding and deleting an evaluation both return untyped results, so only success or failure is
     * usable.
     */
    @POST("api/video_appointment/add_evaluate")
    suspend fun addEvaluate(@Body body: AddEvaluateRequest, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<*>

    @POST("api/video_appointment/del_evaluate")
    suspend fun deleteEvaluate(@Body body: DeleteEvaluateRequest, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<*>

    /**获取弹幕*/
    @GET("api/video_appointment/get_barrage_list")
    suspend fun getBarrageList(@Query("target_uid") targetUid: Int, @Query("start") start: Int = 0, @Query("limit") limit: Int = 100, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<BarrageListBean>

    /**请求用户协议*/
    @GET("api/video_appointment/protoc")
    suspend fun fetchProtocol(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ProtocolBean>

    /**根据参数查询
     * [age_from] 年龄
     * [age_to] 年龄
     * [province] 省份
     * [action] 排序方式
     */
    @GET("api/video_appointment/query")
    suspend fun queryAppointments(@Query("age_from") ageFrom: Int,
                                  @Query("age_to") ageTo: Int,
                                  @Query("province") province: Int,
                                  @Query("action") action: Int, @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiResult<AppointmentListBean>

    /**
     * Pages by a start offset rather than a page number, with the limit defaulting to 10.
     */
    @GET("api/video_appointment/get_evaluate_tags")
    suspend fun getEvaluateTags(@Query("like_type") likeType: Int, @Query("start") start: Int, @Query("limit") limit: Int = 10, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<EvaluateTagsBean>

    /**
     * The evaluation info is looked up by both the target user and the live id.
     */
    @GET("api/video_appointment/get_evaluate_info")
    suspend fun getEvaluateInfo(@Query("target_uid") targetUid: Int, @Query("liveid") liveid: String, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<EvaluateInfoBean>

    /**
     * The body of the precheck reply is untyped.
     */
    @GET("api/video_appointment/precheck")
    suspend fun precheck(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<*>

    /**
     * This call sits under the matching path, not video_appointment, yet it lives in this
     * interface.
     */
    @POST("api/matching/do_video_appointment_call")
    suspend fun doAppointmentCall(@Body body: AppointmentCallRequest, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<AppointmentCallResultBean>
}
