/*
 * Retrofit endpoints for the lucky ball. Each call sends the signed-in user's uid from UserManager
 * unless the caller passes another. The entrance and the throw wrap their answers in ApiResult,
 * while the users list comes back as LuckyBallResponse, an ApiResult whose payload holds the
 * users.
 */
package lib.app.feature.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.quavatro.ingkee.common.plugin.model.UserModel
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The lucky ball ("缘分绣球"): the message tab's entrance, the users offered to catch it, and the throw. */
interface LuckyBallApi {
    @GET("api/lucky_ball/entrance")
    suspend fun fetchLuckyBallEntrance(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<LuckyBallEntrance>

    @GET("api/lucky_ball/users")
    suspend fun fetchLuckyUsers(@Query("uid") uid: Int = UserManager.ins().uid): LuckyBallResponse

    @POST("api/lucky_ball/send")
    suspend fun sendLuckyBall(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any?>
}

class LuckyBallEntrance(val show: Boolean = false)

class LuckyBallResponse : ApiResult<LuckyBallResponse.Users>() {
    class Users(private val users: List<UserModel>? = null) {
        /**
         * A missing or null users field reads as an empty list, so callers never have to check for
         * null.
         */
        fun users() = users.orEmpty()
    }
}
