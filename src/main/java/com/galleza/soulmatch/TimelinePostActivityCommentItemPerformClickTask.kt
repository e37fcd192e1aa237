/*
 * Invoking it simulates a tap on the comment item's root view, running its click listener.
 */
package com.galleza.soulmatch

import android.view.View

class TimelinePostActivityCommentItemPerformClickTask(
    private val holder: TimelinePostActivity.CommentItemHolder,
    private val it: View,
) {
    operator fun invoke() {
        holder.view.performClick()
    }
}
