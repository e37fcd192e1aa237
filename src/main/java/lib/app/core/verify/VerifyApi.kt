package lib.app.core.verify

import com.cynorex.network.ApiResult
import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/** The real-person verification state of a user. */
interface VerifyApi {
    @GET("api/user/info")
    suspend fun fetch(@Query("id") uid: Int, @Query("req_type") reqType: Int = 1): ApiResult<VerifyState>
}

/** [authentication]: 0 not verified, 1 verified, 2 under review, 3 refused. */
data class VerifyState(@SerializedName("type") val authentication: Int? = null)
