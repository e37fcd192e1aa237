/*
 * Refreshes the family conversation over and over, one pass for each value received from
 * scrollJob, for as long as the calling coroutine runs.
 */
package com.galleza.soulmatch.message

import androidx.lifecycle.Lifecycle
import com.galleza.soulmatch.action.refreshFamilyConversation
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue

internal suspend fun MessageFragment.familyConversationLoop() {
    // Waits for the first value before the first pass runs.
    scrollJob?.receive()
    while (true) {
        val myUserMode: UserModelEntity? = UserModelRepositoryGlue.getInstance().getCurrentUser()
        val myFamilyId: Int = myUserMode?.myFamilyId ?: -1
        // A family id of -1, or no current user at all, means there is no family, so nothing is
        // refreshed.
        val familyTab: Boolean = myFamilyId > -1
        // Refresh while resumed, or at the latest every third tick in the background.
        val lifecycleFamilyTab: Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || pageIndex == 3
        if (lifecycleFamilyTab && familyTab) {
            refreshFamilyConversation()
            pageIndex = 0
        } else {
            pageIndex += 1
        }
        scrollJob?.receive()
    }
}
