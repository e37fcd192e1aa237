/*
 * Handles a long press on a comment item by deciding, on the main thread, whether handleComment
 * should run for its data. The position value is compared with the current user's uid. When they
 * match, handleComment runs directly; otherwise it runs only if the post's author is the current
 * user.
 */
package com.galleza.soulmatch

import android.view.View
import com.galleza.common.util.UserManager
import com.galleza.common.util.CoroutineViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TimelinePostActivityCommentItemLongClickListener(
    private val position: Int,
    private val holder: TimelinePostActivity.CommentItemHolder,
    private val data: CommentData
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val detail = GlobalScope.launch(Dispatchers.Main) {
            // A non-matching value falls through to the post-owner check, so the press does
            // nothing unless the viewer wrote the post.
            if (position != UserManager.ins().currentUid()) {
                if (TimelinePostActivity.getPostUser(holder.activity).uid == UserManager.ins().currentUid()) {
                    TimelinePostActivity.handleComment(holder.activity, data)
                }
            } else {
                TimelinePostActivity.handleComment(holder.activity, data)
            }
        }
        CoroutineViewBinder.bind(detail, v)
        // Returning true consumes the long press even when nothing is shown.
        return true
    }
}
