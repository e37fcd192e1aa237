/*
 * Handles a tap on a comment's reply control. Taps that isFastClick flags are ignored; otherwise
 * handleReply is called for the item's activity and comment data inside a main-thread coroutine,
 * whose job is bound to the clicked view.
 */
package com.galleza.soulmatch

import android.view.View
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TimelinePostActivityCommentItemReplyClickListener(
    private val holder: TimelinePostActivity.CommentItemHolder,
    private val data: CommentData
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) {
            return
        }
        val detail = GlobalScope.launch(Dispatchers.Main) {
            TimelinePostActivity.handleReply(holder.activity, data)
        }
        CoroutineViewBinder.bind(detail, v)
    }
}
