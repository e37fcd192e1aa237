package lib.app.core.api

import base.framework.core.report.MiddleGroundReporter
import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.TimelineFeed
import com.galleza.soulmatch.bean.TimelinePost
import com.galleza.soulmatch.http.ApiTimelinePublishParam
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The timeline: feeds, likes, publishing and a post's detail. `uid` is the signed-in user. */
interface TimelineApi {
    /** A page of the feed of [tab]: 0 recommended posts, else the posts of the users followed. */
    @GET("api/timeline/feed")
    suspend fun feed(@Query("tab") tab: Int, @Query("offset") offset: Int = 0,
                     @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<TimelineFeed>

    /** Likes post [postId]; 1100 when it was liked already. */
    @POST("api/timeline/like")
    suspend fun like(@Query("post_id") postId: String, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    @POST("api/timeline/unlike")
    suspend fun unlike(@Query("post_id") postId: String, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    /** Publishes a post of uploaded media; answers it. */
    @POST("api/timeline/publish")
    suspend fun publish(@Body param: ApiTimelinePublishParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<TimelinePost>

    @GET("api/timeline/detail")
    suspend fun detail(@Query("post_id") postId: String, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<TimelinePost>

    companion object {
        /** Reports where a recommended post was opened, as [MiddleGroundReporter] does. */
        fun postPosition(sceneId: String, itemId: String, position: Int, behaviorValue: String, token: String, expr: String) =
            MiddleGroundReporter.report(sceneId, itemId, position, behaviorValue, token, expr)
    }
}
