/*
 * A new search cancels the previous search's job, then starts its own request in the given scope.
 * A success passes the stickers to onResult, with null data turned into an empty list, and an
 * error passes an empty list.
 */
package com.galleza.soulmatch.emotion

import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.soulmatch.bean.IMEmotionContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import retrofit2.http.GET
import retrofit2.http.Query

/** Searches stickers by the typed text; [onResult] gets the latest search's stickers (empty when it failed). */
class IMEmotionSearchPresenter(
    private val scope: CoroutineScope,
    private val onResult: (List<IMEmotionContent>?) -> Unit
) {
    interface EmotionService {
        @GET("api/emotion/search")
        suspend fun search(@Query("keyword") keyword: String): ApiResult<List<IMEmotionContent>>
    }

    /**
     * The running search's job, kept so the next search can cancel it.
     */
    private var job: Job? = null

    fun search(keyword: String) {
        job?.cancel()
        job = RetrofitManager.request(EmotionService::class.java, { search(keyword) },
            success = { onResult(it.data.orEmpty()) }, error = { onResult(emptyList()) }, scope = scope)
    }
}
