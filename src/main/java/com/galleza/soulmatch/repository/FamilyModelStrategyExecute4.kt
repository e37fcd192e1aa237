package com.galleza.soulmatch.repository

import com.galleza.soulmatch.family.bean.FamilyDetailModel
import lib.foundation.common.repository.FamilyCacheHelper
import com.cynorex.network.ApiResult

class FamilyModelStrategyExecute4(private val cache: FamilyCacheHelper, private val key: Int) : (ApiResult<FamilyDetailModel>) -> Unit {
    /**
     * Clears the loading flag whatever the result holds, so both success and failure end it.
     */
    override fun invoke(result: ApiResult<FamilyDetailModel>) {
        // The request for this key is no longer in progress.
        cache.loadingMap().put(key, false)
    }
}
