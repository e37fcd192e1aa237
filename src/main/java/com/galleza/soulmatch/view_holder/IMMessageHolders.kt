/*
 * Message holders for the chat list that show each kind of message as text. IMTextLineViewHolder
 * inflates one text line, fills it from describe and shows the sender's avatar, while
 * IMNoSourceViewHolder hides the avatar. Each incoming holder inherits its outgoing class
 * unchanged, so both sides render alike, and the tease and luck gift holders reuse the plain gift
 * text. Every bindMessage override here finishes by calling the base class's bindMessage and
 * returns its result.
 */
package com.galleza.soulmatch.view_holder

import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.util.loadAvatar

/** A holder whose content is one line of text, and whose avatar is the sender's. */
abstract class IMTextLineViewHolder(itemView: View) : IMMessageViewHolder(itemView) {
    /**
     * Looked up on each access, so it only finds the view after buildContent has inflated the
     * line.
     */
    val text: TextView get() = content.findViewById(R.id.message_item_text)

    abstract fun describe(message: MessageBean): CharSequence

    override fun buildContent(content: FrameLayout) {
        View.inflate(itemView.context, R.layout.message_item_text, content)
    }

    override fun bindMessage(message: MessageBean, actions: SparseArray<(MessageBean) -> Unit>): IMMessageViewHolder {
        text.text = describe(message)
        // When no user model is available for the sender, the avatar is cleared, so a recycled row
        // doesn't keep the previous sender's picture.
        val user = UserModelRepositoryGlue.userModel(message.sender).currentValue()
        if (user != null) avatar.loadAvatar(user.portrait, user.gender) else avatar.setImageDrawable(null)
        return super.bindMessage(message, actions)
    }
}

/** A message shown without its sender: the row's content spans it. */
abstract class IMNoSourceViewHolder(itemView: View) : IMMessageViewHolder(itemView) {
    /**
     * Given its own JVM name so this getter doesn't clash with the JVM getter of the base class's
     * content property.
     */
    @JvmName("noSourceContent")
    fun getContent(): FrameLayout = content

    override fun bindMessage(message: MessageBean, actions: SparseArray<(MessageBean) -> Unit>): IMMessageViewHolder {
        // Hidden on every bind, before the base bind runs.
        avatar.visibility = View.GONE
        return super.bindMessage(message, actions)
    }
}

open class IMOutgoingTextMessageViewHolder(itemView: View) : IMTextLineViewHolder(itemView) {
    /**
     * A missing text content shows as an empty line.
     */
    override fun describe(message: MessageBean): CharSequence = message.content.textContent?.content.orEmpty()
}

open class IMIncomingTextMessageViewHolder(itemView: View) : IMOutgoingTextMessageViewHolder(itemView)

open class IMOutgoingImageMessageViewHolder(itemView: View) : IMTextLineViewHolder(itemView) {
    override fun describe(message: MessageBean): CharSequence = "[图片]"
}

class IMIncomingImageMessageViewHolder(itemView: View) : IMOutgoingImageMessageViewHolder(itemView)

open class IMOutgoingVoiceMessageViewHolder(itemView: View) : IMTextLineViewHolder(itemView) {
    /**
     * A missing voice content reads as a duration of 0, shown as [语音] 0".
     */
    override fun describe(message: MessageBean): CharSequence = "[语音] ${message.content.voiceContent?.duration ?: 0}\""
}

class IMIncomingVoiceMessageViewHolder(itemView: View) : IMOutgoingVoiceMessageViewHolder(itemView)

open class IMOutgoingGiftMessageViewHolder(itemView: View) : IMTextLineViewHolder(itemView) {
    /**
     * For example, a gift named Rose sent 10 at once reads "[礼物] Rose x10".
     */
    override fun describe(message: MessageBean): CharSequence =
        message.content.giftContent.let { "[礼物] ${it.giftName} x${it.giftNum}" }
}

class IMIncomingGiftMessageViewHolder(itemView: View) : IMOutgoingGiftMessageViewHolder(itemView)

class IMOutgoingTeaseGiftMessageViewHolder(itemView: View) : IMOutgoingGiftMessageViewHolder(itemView)

class IMIncomingTeaseGiftMessageViewHolder(itemView: View) : IMOutgoingGiftMessageViewHolder(itemView)

class IMOutgoingLuckGiftMessageViewHolder(itemView: View) : IMOutgoingGiftMessageViewHolder(itemView)

class IMIncomingLuckGiftMessageViewHolder(itemView: View) : IMOutgoingGiftMessageViewHolder(itemView)

open class IMOutgoingRedPacketMessageViewHolder(itemView: View) : IMTextLineViewHolder(itemView) {
    override fun describe(message: MessageBean): CharSequence = "[红包]"
}

class IMIncomingRedPacketMessageViewHolder(itemView: View) : IMOutgoingRedPacketMessageViewHolder(itemView)

open class IMOutgoingEmotionMessageViewHolder(itemView: View) : IMTextLineViewHolder(itemView) {
    /**
     * A missing emotion content shows as "[]".
     */
    override fun describe(message: MessageBean): CharSequence = "[${message.content.emotionContent?.keyword.orEmpty()}]"
}

class IMIncomingEmotionMessageViewHolder(itemView: View) : IMOutgoingEmotionMessageViewHolder(itemView)

/** A notice in the middle of the list: its text is the tips line the base class builds. */
open class IMOutgoingTipsMessageViewHolder(itemView: View) : IMNoSourceViewHolder(itemView) {
    override fun buildContent(content: FrameLayout) {
        // With the content area hidden, only the centred error view remains to carry the notice.
        content.visibility = View.GONE
        error.gravity = Gravity.CENTER
    }
}

class IMInComingTipsMessageViewHolder(itemView: View) : IMOutgoingTipsMessageViewHolder(itemView)

/** A system message that opens a page: its title and the text to tap. */
class IMInComingPushJumpViewHolder(itemView: View) : IMNoSourceViewHolder(itemView) {
    override fun buildContent(content: FrameLayout) {
        View.inflate(itemView.context, R.layout.message_item_text, content)
    }

    override fun bindMessage(message: MessageBean, actions: SparseArray<(MessageBean) -> Unit>): IMMessageViewHolder {
        // Three lines: the title, the content, then the text to tap.
        content.findViewById<TextView>(R.id.message_item_text).text =
            message.content.pushJumpContent.let { "${it.title}\n${it.content}\n${it.jumpText}" }
        return super.bindMessage(message, actions)
    }
}
