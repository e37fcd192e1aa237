/*
 * Callback that reports a fixed error code and message for its fid through the family provider,
 * whatever the result it receives holds.
 */
package com.galleza.soulmatch.repository

import com.galleza.soulmatch.family.bean.FamilyDetailModel
import com.galleza.soulmatch.repository.utils.executeBlock
import lib.foundation.common.repository.FamilyCacheHelper
import com.cynorex.network.ApiResult

class FamilyModelStrategyExecute3(private val cache: FamilyCacheHelper, private val fid: Int) : (ApiResult<FamilyDetailModel>) -> Unit {
    override fun invoke(result: ApiResult<FamilyDetailModel>) {
        // The result argument is never read, so any result triggers the same error.
        executeBlock {
            cache.familyProvider().showError(fid, 66309, "网络不稳定，请重试")
        }
    }
}
