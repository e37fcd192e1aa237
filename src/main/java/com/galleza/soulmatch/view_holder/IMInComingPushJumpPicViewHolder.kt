/*
 * Binds an incoming push-jump message as a full-width row with a picture and three highlighted
 * texts: title, content and jump text. bindMessage strips the row's horizontal margins and
 * padding, clears the content frame's background and loads the picture. One MainScope coroutine
 * then parses each text with its own 300 ms limit, and the method delegates to the base binding.
 * buildContent inflates the push-picture layout into the content frame.
 */
package com.galleza.soulmatch.view_holder

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.R.id
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.util.analyzeHighlights
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class IMInComingPushJumpPicViewHolder(itemView: View) : IMNoSourceViewHolder(itemView) {

    private var highlightJob: Job? = null

    override fun bindMessage(message: MessageBean, actions: SparseArray<(MessageBean) -> Unit>): IMMessageViewHolder {
        val pushJumpContent = message.content.pushJumpContent
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.marginStart = 0
            it.marginEnd = 0
            itemView.layoutParams = it
        }
        itemView.apply {
            setPadding(0,paddingTop,0,paddingBottom)

        }

        val content = getContent()
        content.apply {
            // With the background nulled, only the inflated layout is visible inside the frame.
            background = null
            val messagePushImg = findViewById<SafetySimpleDraweeView>(R.id.messagePushImg)
            messagePushImg.setImageURI(pushJumpContent.pic)
            // Each highlight parse is limited to 300 ms
            highlightJob?.cancel()
            highlightJob = MainScope().launch {
                findViewById<TextView>(R.id.messagePushTitle).apply {
                    // The three parses run one after another, each capped at 300 ms. A timeout
                    // cancels the whole coroutine, so any field after it keeps whatever text it
                    // already had.
                    val s = withTimeout(300) {
                        analyzeHighlights(pushJumpContent.title, pushJumpContent.titleHighlights)
                    }
                    text = s
                }
                findViewById<TextView>(R.id.messagePushContent).apply {
                    val s = withTimeout(300) {
                        analyzeHighlights(pushJumpContent.content, pushJumpContent.contentHighlights)
                    }
                    text = s
                }
                findViewById<TextView>(R.id.messagePushJumpText).apply {
                    val s = withTimeout(300) {
                        analyzeHighlights(pushJumpContent.jumpText, pushJumpContent.jumpTextHighlights)
                    }
                    text = s
                }
            }
        }
        return super.bindMessage(message, actions)
    }

    override fun buildContent(content: FrameLayout) {
        content.apply {
            setPadding(0,0,0,0)
            View.inflate(itemView.context, R.layout.message_list_push_pic, content)
        }
    }

}
