/*
 * Waits one second, clears syncFlag, then asks UserIntimacyApi for intimacy values of all pending
 * user ids in one batch. Each returned entry is passed to applyIntimacy, and only ids that got an
 * answer leave pendingUserIds, so the rest stay queued.
 */
package com.galleza.soulmatch.repository.user.strategy

import com.galleza.soulmatch.api.UserIntimacyApi
import com.galleza.soulmatch.http.ApiUserIntimacyBatchParam
import com.galleza.soulmatch.repository.utils.toModel
import com.cynorex.network.RetrofitManager
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.delay

suspend fun UserIntimacyStrategy.executeIntimacy() {
    delay(1000L)

    syncFlag.set(false)

    RetrofitManager.request(UserIntimacyApi::class.java, {
        // toList copies the pending ids when the request is built, so ids added while it is in
        // flight are not sent now but stay pending.
        fetchIntimacyBatch(ApiUserIntimacyBatchParam(pendingUserIds.toList()))
    }, success = {
        toModel {
            try {
                val intimacyList = it.data.toList()
                intimacyList.forEach { userIntimacy ->
                    applyIntimacy(userIntimacy.userId, userIntimacy.value, userIntimacy.valueNum)
                }
                // ids that got an answer are no longer pending
                pendingUserIds.removeAll(intimacyList.map { it.userId })
            } catch (e: Exception) {
                // If any entry throws, removeAll is never reached, so every id from this batch
                // stays pending.
                CrashReport.postCatchedException(e)
            }
        }
    }, success2ErrorCode = {
        it.errorCode == 0
    })

}
