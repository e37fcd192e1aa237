package lib.app.core.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.ApiActivityMainPagePopupBannerBean
import retrofit2.http.GET
import retrofit2.http.Query

/** The home screen's promotion endpoints, for the signed-in user [uid]. */
interface ApiService {
    @GET("api/activity/popup_banner")
    suspend fun ApiActivityMainPagePopupBanner(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiActivityMainPagePopupBannerBean>
}
