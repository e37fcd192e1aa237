/*
 * Retrofit declaration of one suspending POST that sends the stat parameter as the request body
 * and returns its wrapped result.
 */
package core.app.chat.api

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.http.ApiUserBlackStatBean
import com.galleza.soulmatch.http.ApiUserBlackStatParam
import retrofit2.http.Body
import retrofit2.http.POST

/** The chat's look at the blacklist. */
interface UserBlackService {
    @POST("api/user/black/stat")
    suspend fun getBlackStat(@Body param: ApiUserBlackStatParam): ApiResult<ApiUserBlackStatBean>
}
