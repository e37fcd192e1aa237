/*
 * Retrofit GET endpoints for a user's level and its extra data, both keyed by the user id in the
 * "id" query and wrapped in ApiResult.
 */
package com.galleza.soulmatch.api

import com.cynorex.network.ApiResult
import com.galleza.soulmatch.http.ApiUserLevelBean
import com.galleza.soulmatch.http.ApiUserLevelExtraBean
import retrofit2.http.GET
import retrofit2.http.Query

interface UserLevelApi {
    /**
     * The level of the given user.
     */
    @GET("api/user/level")
    suspend fun getLevel(@Query("id") uid: Int): ApiResult<ApiUserLevelBean>

    /**
     * The extra level data, fetched by a separate request for the same id.
     */
    @GET("api/user/level/extra")
    suspend fun getLevelExtra(@Query("id") uid: Int): ApiResult<ApiUserLevelExtraBean>
}
