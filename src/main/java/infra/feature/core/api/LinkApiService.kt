package infra.feature.core.api

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.http.ApiLinkFinancialBean
import com.galleza.soulmatch.link.bean.UserBeautyConfigBean
import com.galleza.soulmatch.link.bean.LinkCopyWriteBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The call screens' requests: the price of a call, the beauty levels and the call marquee texts. */
interface LinkApiService {
    @GET("api/link/financial")
    suspend fun getLinkFinancial(@Query("uid") uid: Int): ApiResult<ApiLinkFinancialBean>

    @GET("api/link/beauty_config")
    suspend fun getBeautyConfig(): ApiResult<UserBeautyConfigBean>

    @POST("api/link/beauty_config")
    suspend fun saveBeautyConfig(@Body config: UserBeautyConfigBean): ApiResult<Any>

    @GET("api/link/copywrite")
    suspend fun getCopyWrite(): ApiResult<LinkCopyWriteBean>
}
