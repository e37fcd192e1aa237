package lib.app.core.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.TimelineComment
import com.galleza.soulmatch.http.ApiPostCommentDeleteBean
import com.galleza.soulmatch.http.ApiPostCommentReplyBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The comments of timeline posts, sent as the signed-in user. */
interface CommentApi {
    @GET("api/timeline/comments")
    suspend fun comments(@Query("post_id") postId: String): ApiResult<Comments>

    @POST("api/timeline/comment")
    suspend fun comment(@Query("post_id") postId: String, @Query("content") content: String,
                        @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<TimelineComment>

    @POST("api/timeline/comment/reply")
    suspend fun reply(@Body bean: ApiPostCommentReplyBean, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<TimelineComment>

    @POST("api/timeline/comment/delete")
    suspend fun deleteComment(@Body bean: ApiPostCommentDeleteBean, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any?>

    class Comments(val comments: List<TimelineComment> = emptyList())
}
