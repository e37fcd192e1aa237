/*
 * Binds an incoming light-greet message into a full-width list row that shows a male avatar, a
 * female avatar and match text. bindMessage removes the row's horizontal margins and padding and
 * loads each avatar from the user model's current value. It then parses the highlighted match text
 * in a MainScope coroutine limited to 300 ms before handing off to the base binding. buildContent
 * inflates the light-greet layout into the content frame.
 */
package com.galleza.soulmatch.view_holder

import android.text.method.LinkMovementMethod
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.util.analyzeHighlights
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class IMInComingLightGreetViewHolder(itemView: View) : IMNoSourceViewHolder(itemView) {

    /**
     * Each access runs findViewById again, so these getters cache nothing and always resolve
     * against the current itemView.
     */
    private val femaleAvatar: SafetySimpleDraweeView
        get() = itemView.findViewById(R.id.messageLightGreetFemale)

    private val maleAvatar: SafetySimpleDraweeView
        get() = itemView.findViewById(R.id.messageLightGreetMale)

    val matchContent: TextView
        get() = itemView.findViewById(R.id.messageLightGreetMatchContent)

    private var highlightJob: Job? = null

    override fun bindMessage(message: MessageBean, actions: SparseArray<(MessageBean) -> Unit>): IMMessageViewHolder {
        val msgBean = message.content
        val data = msgBean.lightGreetContent
        (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            marginStart = 0
            marginEnd = 0
            itemView.layoutParams = this
        }
        itemView.apply {
            setPadding(0,paddingTop,0,paddingBottom)

        }
        data.let {
            // If currentValue() is null, that avatar shows its placeholder for this message.
            maleAvatar.apply {
                hierarchy.setPlaceholderImage(R.mipmap.ic_avatar_default_male)
                setImageURI(UserModelRepositoryGlue.userModel(it.maleUid).currentValue()?.portrait)
            }

            femaleAvatar.apply {
                hierarchy.setPlaceholderImage(R.mipmap.ic_avatar_default_female)
                setImageURI(UserModelRepositoryGlue.userModel(it.femaleUid).currentValue()?.portrait)
            }


            // Highlight parsing is limited to 300 ms
            highlightJob?.cancel()
            // Clearing the text stops a recycled row from showing the previous message's text
            // while the new parse runs. Cancelling the earlier job keeps it from overwriting this
            // row.
            matchContent.text = null
            // If parsing takes longer than 300 ms, withTimeout throws a cancellation exception
            // that ends the coroutine quietly, so the text stays empty.
            highlightJob = MainScope().launch {
                val s = withTimeout(300) {
                    analyzeHighlights(it.matchText, it.matchHighlights)
                }
                matchContent.apply {
                    text = s
                    movementMethod = LinkMovementMethod.getInstance()
                    // Zero makes the tap highlight on clickable spans transparent.
                    highlightColor = 0
                }
            }
        }
        return super.bindMessage(message, actions)
    }

    override fun buildContent(content: FrameLayout) {
        content.apply {
            setPadding(0,0,0,0)
            View.inflate(itemView.context, R.layout.message_list_light_greet, content)
        }
    }
}
