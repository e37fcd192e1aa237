package app.main.core.api

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.model.UserRecommendBean
import retrofit2.http.GET
import retrofit2.http.Query

/** The discover tab's recommendations. */
interface RecommendService {
    /** Users of [targetGender] (0 female, 1 male, -1 any) to recommend. */
    @GET("api/recommend/users")
    suspend fun getRecommendUsers(@Query("gender") targetGender: Int): ApiResult<RecommendUsers>

    class RecommendUsers(val users: List<UserRecommendBean>?)
}
