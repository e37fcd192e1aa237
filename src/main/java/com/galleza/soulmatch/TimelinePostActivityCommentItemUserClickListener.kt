/*
 * Handles a tap on a comment's user element by opening UserInfoActivity for the position value.
 * Taps that isFastClick flags are dropped first, and the launch happens in a main-thread coroutine
 * bound to the clicked view.
 */
package com.galleza.soulmatch

import android.view.View
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TimelinePostActivityCommentItemUserClickListener(
    private val position: Int,
    private val holder: TimelinePostActivity.CommentItemHolder,
    data: CommentData
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) {
            return
        }
        val detail = GlobalScope.launch(Dispatchers.Main) {
            // With zero or a negative value, no screen opens and the tap has no effect.
            if (position > 0) {
                UserInfoActivity.Builder(holder.activity, position).start()
            }
        }
        CoroutineViewBinder.bind(detail, v)
    }
}
