/*
 * Starts the friend list screen, using the fragment's host activity as the launching context.
 */
package com.galleza.soulmatch.message

import android.view.View
import com.galleza.soulmatch.FriendListActivity

internal suspend fun MessageFragment.openFriendList(view: View) {
    FriendListActivity.Starter(requireActivity()).start()
}
