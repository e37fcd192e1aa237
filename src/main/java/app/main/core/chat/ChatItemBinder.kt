/*
 * Fills a list row from a ConversationBean: the avatar and nick come from its contact user, and
 * the last message gives both the summary text and the time. The unread count and stick flag
 * switch their views on or off, and the text is chosen before the visibility matters.
 */
package app.main.core.chat

import android.view.View
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.bean.ConversationBean
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.bean.MessageType
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shows a conversation in a row of `item_chat_list`: the peer, the last message and its time, the unread badge. */
class ChatItemBinder(private val itemView: View) {
    /**
     * Each view is looked up by id on every bind, so the row must contain all six ids, and a
     * missing one throws when it is used.
     */
    fun bind(bean: ConversationBean) {
        val user = bean.getContactUser()
        itemView.findViewById<SafetySimpleDraweeView>(R.id.chatAvatar).setImageURI(user.portrait)
        itemView.findViewById<TextView>(R.id.chatNick).text = user.nick
        itemView.findViewById<TextView>(R.id.chatLastMessage).text = summary(bean.lastMessage)
        // Only the hour and minute are shown, with no date, so a message from another day looks
        // like one from today. Date takes milliseconds, so a last message at 0 shows midnight or
        // the local offset of the epoch. With no last message the text is empty.
        itemView.findViewById<TextView>(R.id.chatTime).text =
            bean.lastMessage?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(it.updateTime)) }.orEmpty()
        itemView.findViewById<TextView>(R.id.chatUnread).apply {
            visibility = if (bean.unreadCount > 0) View.VISIBLE else View.GONE
            // An unread count of 100 shows "99+" and 42 shows "42". The text is set even when the
            // badge is hidden.
            text = if (bean.unreadCount > 99) "99+" else bean.unreadCount.toString()
        }
        // Only a stick value of 1 shows the marker, and any other value hides it.
        itemView.findViewById<View>(R.id.chatStick).visibility = if (bean.stick == 1) View.VISIBLE else View.GONE
    }

    /** A text message's words; other kinds by a tag naming them. */
    private fun summary(message: MessageBean?): String = when (message?.type) {
        // A null last message, or a null type, gives an empty summary.
        null -> ""
        // A text message without text content gives an empty summary.
        MessageType.TEXT.value -> message.content.textContent?.content.orEmpty()
        MessageType.IMAGE.value -> itemView.context.getString(R.string.message_summary_image)
        MessageType.VOICE.value -> itemView.context.getString(R.string.message_summary_voice)
        MessageType.GIFT.value -> itemView.context.getString(R.string.message_summary_gift)
        MessageType.EMOTION.value -> itemView.context.getString(R.string.message_summary_emotion)
        else -> itemView.context.getString(R.string.message_summary_other)
    }
}
