/*
 * Starts a server fetch of one family's detail for the given cache, skipping ids that the cache's
 * loading map already marks. Errors reuse the fail handler, and delete acts only when the cache is
 * a FamilyModelRepository.
 */
package com.galleza.soulmatch.repository.family

import app.chatgroup.api.ChatGroupService
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.soulmatch.objectbox.impl.ObjectboxStrategy
import com.galleza.soulmatch.repository.FamilyModelStrategyExecute2
import com.galleza.soulmatch.repository.FamilyModelStrategyExecute3
import com.galleza.soulmatch.repository.FamilyModelStrategyExecute4
import com.galleza.soulmatch.repository.familyModelExecute
import lib.foundation.common.repository.FamilyCacheHelper

/** Fetches a family's detail into the store, one request a family at a time. */
class FamilyModelStrategy(private val cache: FamilyCacheHelper) : ObjectboxStrategy<FamilyModelWrapper>() {

    override fun execute(id: Int, flags: Int): Boolean {
        // The check and the mark share one lock, so two callers for the same id start only one
        // request.
        synchronized(this) {
            if (cache.loadingMap()[id] == true) return true
            cache.loadingMap()[id] = true
        }
        val done = FamilyModelStrategyExecute4(cache, id)
        // An error and a null completion result are both given an empty ApiResult, so no handler
        // receives null.
        RetrofitManager.request(ChatGroupService::class.java, { familyModelExecute(id) },
            success = FamilyModelStrategyExecute2(cache),
            fail = FamilyModelStrategyExecute3(cache, id),
            error = { FamilyModelStrategyExecute3(cache, id)(ApiResult()) },
            complete = { done(it ?: ApiResult()) })
        return true
    }

    /** Deletes the stored family [fid]. */
    fun delete(fid: Int) {
        (cache as? FamilyModelRepository)?.remove(fid)
    }
}
