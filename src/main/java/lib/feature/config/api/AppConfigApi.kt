package lib.feature.config.api

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.AppConfigBean
import retrofit2.http.GET

/** The app-config switch (App_HOST/api/appconfig/switch): `data` holds the JSON key "switch". */
interface AppConfigApi {
    @GET("api/appconfig/switch")
    suspend fun queryConfig(): ApiResult<AppConfigBean>
}
