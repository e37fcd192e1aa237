/*
 * Callback for a StrategyStatus that logs a fixed debug line about refreshing on resume and does
 * not use the status.
 */
package com.galleza.soulmatch.message

import com.galleza.soulmatch.StrategyStatus
import com.galleza.soulmatch.formatLog
import com.galleza.common.util.Logger2

internal object ResumeRefreshLogger : (StrategyStatus) -> Unit {
    override fun invoke(status: StrategyStatus) {
        Logger2.d(formatLog("refresh from resume."))
    }
}
