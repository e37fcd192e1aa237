package app.main.core.conversation

import android.view.View
import app.main.core.chat.ChatItemBinder
import com.galleza.soulmatch.bean.ConversationBean

/** Binds a family conversation's row (`item_chat_list_family`, the plain row's views) as a plain one. */
object ConversationViewHelper {
    fun bindItem(itemView: View, bean: ConversationBean, showStick: Boolean) {
        ChatItemBinder(itemView).bind(bean)
        if (!showStick) itemView.findViewById<View>(com.galleza.deep.R.id.chatStick).visibility = View.GONE
    }
}
