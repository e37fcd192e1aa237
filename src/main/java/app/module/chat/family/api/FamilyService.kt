package app.module.chat.family.api

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.family.apply.FamilyApplyListBean
import retrofit2.http.GET
import retrofit2.http.Query

/** A family's requests to join. */
interface FamilyService {

    /** A page of family [fid]'s requests to join from [offset]. */
    @GET("api/family/apply_list")
    suspend fun applyList(@Query("fid") fid: Int, @Query("offset") offset: Int): ApiResult<FamilyApplyListBean>
}
