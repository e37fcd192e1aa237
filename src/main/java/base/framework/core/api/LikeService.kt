package base.framework.core.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.LikedPage
import com.galleza.soulmatch.http.LikeCardBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Voice-card likes of the signed-in user (`uid`). */
interface LikeService {
    /** The likes of the user's cards, the latest first, from the [offset]th on. */
    @GET("api/card/liked_list")
    suspend fun getLikedList(@Query("offset") offset: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<LikedPage>

    @FormUrlEncoded
    @POST("api/card/like")
    suspend fun likeCard(@Field("card_id") cardId: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<LikeCardBean>

    /** The heartbeat of the mutual like with [targetUid] has played; it plays once. */
    @FormUrlEncoded
    @POST("api/card/heartbeat_played")
    suspend fun markHeartBeatPlayed(@Field("target_uid") targetUid: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>
}
