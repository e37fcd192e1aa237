/*
 * Retrofit API that asks for intimacy values in one batch; the uid query parameter defaults to the
 * signed-in user's uid, read again at each call.
 */
package com.galleza.soulmatch.api

import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.ApiUserIntimacyBatchBean
import com.galleza.soulmatch.http.ApiUserIntimacyBatchParam
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Sends the param as the JSON body and uid as a query; a caller may pass another uid instead of
 * the default.
 */
interface UserIntimacyApi {
    /** The signed-in user's intimacy with each of the param's users. */
    @POST("api/user/intimacy/batch")
    suspend fun fetchIntimacyBatch(
        @Body param: ApiUserIntimacyBatchParam,
        @Query("uid") uid: Int = UserManager.ins().uid
    ): ApiUserIntimacyBatchBean
}
