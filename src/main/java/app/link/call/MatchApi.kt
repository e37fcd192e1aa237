/*
 * A Retrofit interface for the matching endpoints, where each suspend call issues a GET and
 * returns an ApiResult. There are check, start and stop calls for both plain and video matching,
 * plus two paged lists. The uid default is evaluated on every call, so it follows whichever user
 * UserManager holds at that moment.
 */
package app.link.call

import com.galleza.soulmatch.link.model.MatchInfoBean
import com.galleza.soulmatch.link.model.MatchPremiseBean
import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import retrofit2.http.GET
import retrofit2.http.Query

interface MatchApi {
    @GET("/api/matching/do_match_check")
    suspend fun doMatchCheck(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<MatchPremiseBean?>

    /**
     * This is the video counterpart of doMatchCheck and returns the same MatchPremiseBean shape.
     */
    @GET("/api/matching/do_video_match_check")
    suspend fun doVideoMatchCheck(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<MatchPremiseBean?>

    /**
     * 匹配信息流
     */
    @GET("/api/matching/do_match")
    suspend fun doMatch(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<*>

    /**
     * The payload type is left as a star projection, so callers cannot read a typed body from it.
     */
    @GET("/api/matching/do_video_match")
    suspend fun doVideoMatch(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<*>

    /** video match停止*/
    @GET("/api/matching/stop_video_match")
    suspend fun stopVideoMatch(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<*>

    /**
     * 停止匹配
     */
    @GET("/api/matching/stop")
    suspend fun stopMatch(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<*>

    /** 获取视频匹配记录
     * [page]：页码
     * [page_num]：每页记录条数
     */
    @GET("/api/matching/list_video_match_history")
    suspend fun listVideoMatchHistory(
            @Query("page") page: Int,
            @Query("page_num") pageNum: Int
    ): ApiResult<MatchInfoBean?>

    /**
     * Like the history list, this pages with page and page_num and returns MatchInfoBean. Neither
     * paged call sends a uid query.
     */
    @GET("/api/matching/match_active_user")
    suspend fun matchActiveUsers(
        @Query("page") page: Int,
        @Query("page_num") pageNum: Int
    ): ApiResult<MatchInfoBean?>
}
