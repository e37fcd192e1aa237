/*
 * Handles a tap on the comment header. Taps that isFastClick flags are dropped; otherwise a
 * main-thread coroutine hides the comment tips frame, shows the divider in its place, and records
 * false under showTimelineCommentTips. The coroutine's job is handed to CoroutineViewBinder
 * together with the clicked view.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.FrameLayout
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import com.quavatro.ingkee.mechanism.config.Pickles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TimelinePostActivityCommentHeaderClickListener(
    private val headerViewHolder: TimelinePostActivity.CommentHeaderHolder,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Rapid repeat taps return here, before any coroutine is launched.
        if (ViewClickUtils.isFastClick(v)) {
            return
        }
        val detail = GlobalScope.launch(Dispatchers.Main) {
            val comment_tips = headerViewHolder.view.findViewById<FrameLayout>(R.id.comment_tips)
            comment_tips.visibility = View.GONE

            val comment_divider = headerViewHolder.view.findViewById<View>(R.id.comment_divider)
            comment_divider.visibility = View.VISIBLE

            // The flag is written only after both views have been updated.
            Pickles.getDefaultPickle().put("showTimelineCommentTips", false)
        }
        CoroutineViewBinder.bind(detail, v)
    }
}
