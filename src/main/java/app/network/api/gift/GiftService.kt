package app.network.api.gift

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.bean.GiftBean
import com.galleza.soulmatch.http.GiftSendBean
import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import com.galleza.common.util.UserManager
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The gifts on offer and sending one. */
interface GiftService {
    @GET("api/gift/list")
    suspend fun getGifts(): ApiResult<List<GiftBean>>

    @POST("api/gift/send")
    suspend fun send(@Body param: GiftSendParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<GiftSendBean>
}

/**
 * [num] of gift [giftId] to user [receiver], sent from the place [buzId] names (call, chat...); in the group chat
 * [liveId] names, where its members see it ([combo] 1: repeats count up).
 */
class GiftSendParam(
    val receiver: Int,
    @SerializedName("gift_id") val giftId: Int,
    val num: Int,
    @SerializedName("buz_id") val buzId: Int,
    @SerializedName("liveid") val liveId: Int? = null,
    val combo: Int = 0
)
