package lib.app.feature.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import retrofit2.http.GET
import retrofit2.http.Query

/** The lucky ball ("缘分绣球"): whether the message tab shows its entrance. */
interface LuckyBallApi {
    @GET("api/lucky_ball/entrance")
    suspend fun fetchLuckyBallEntrance(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<LuckyBallEntrance>
}

class LuckyBallEntrance(val show: Boolean = false)
