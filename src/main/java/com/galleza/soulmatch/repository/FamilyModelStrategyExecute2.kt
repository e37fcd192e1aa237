/*
 * Callback that caches a successful family detail result: when the result carries data, it
 * converts the model to an entity and stores it through the family provider.
 */
package com.galleza.soulmatch.repository

import com.galleza.soulmatch.family.bean.FamilyDetailModel
import com.galleza.soulmatch.repository.utils.executeBlock
import lib.foundation.common.repository.FamilyCacheHelper
import com.cynorex.network.ApiResult

class FamilyModelStrategyExecute2(private val cache: FamilyCacheHelper) : (ApiResult<FamilyDetailModel>) -> Unit {
    override fun invoke(result: ApiResult<FamilyDetailModel>) {
        // A result without data, such as a failed request, writes nothing to the cache.
        result.data?.let { model ->
            executeBlock {
                cache.familyProvider().put(model.toEntity())
            }
        }
    }
}
