/*
 * Binds group chat messages through ListAdapter and DiffUtil, so callers submit whole lists and
 * only the changed rows rebind. Each bind fills the avatar and a name line. When there is a
 * receiver, the name line becomes two tappable names. The row then shows either a picture or a
 * text line. Every tap is looked up in one shared map when it happens, so listeners added after
 * binding still work.
 */
package core.app.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.bean.GroupChatMessageType
import com.galleza.soulmatch.util.loadAvatar
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/**
 * A group chat's messages, oldest first. [onReachTop] runs when the first row is shown (to load older ones). The
 * [clickListeners] are keyed by the part tapped: 1 avatar, 4 content, 8 sender's name, 16 @ (the avatar's long
 * press), 32 receiver's name.
 */
class GroupChatAdapter(private val onReachTop: () -> Unit) :
    ListAdapter<GroupChatBean, GroupChatAdapter.Holder>(Diff) {

    /**
     * Shared by all rows and read only at tap time; a key with no entry makes that tap do nothing.
     */
    private val listeners = HashMap<Int, (GroupChatBean) -> Unit>()

    /**
     * Returns the live map itself, so callers register a listener by putting its key into it.
     */
    fun clickListeners(): MutableMap<Int, (GroupChatBean) -> Unit> = listeners

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: SafetySimpleDraweeView = view.findViewById(R.id.groupChatItemAvatar)
        val nick: TextView = view.findViewById(R.id.groupChatItemNick)
        val content: TextView = view.findViewById(R.id.groupChatItemContent)
        val image: SafetySimpleDraweeView = view.findViewById(R.id.groupChatItemImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_chat_message, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Fires on every bind of row 0, rebinds included, so it can run more than once for the
        // same top.
        if (position == 0) onReachTop()
        val message = getItem(position)
        val sender = message.sendUser
        holder.avatar.loadAvatar(sender.portrait, sender.gender, true)
        val receiver = message.receiverUser
        // With a receiver, the line is the sender's name, then 送, then the receiver's name, and
        // each name is its own span keyed 8 and 32. Without a receiver, the line is just the
        // sender's nick.
        holder.nick.text = receiver?.let {
            SpannableStringBuilder()
                .append("${sender.nick}", tapSpan(8, message), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(" 送 ")
                .append("${it.nick}", tapSpan(32, message), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } ?: sender.nick
        // Spans only receive taps with a movement method set. It is set to null for plain names,
        // so a recycled view drops the old one.
        holder.nick.movementMethod = receiver?.let { LinkMovementMethod.getInstance() }
        val content = message.typedContent
        // An image uses its uploaded url, or the local url when that is blank. An emotion uses its
        // url. Any other type gets null and shows text.
        val picture = when (message.type) {
            GroupChatMessageType.IMAGE.value -> content.imageContent.url.ifBlank { content.imageContent.localUrl }
            GroupChatMessageType.EMOTION.value -> content.emotionContent?.url
            else -> null
        }
        // Only one of the image and the content is visible, so a recycled row never shows both.
        holder.image.visibility = if (picture == null) View.GONE else View.VISIBLE
        picture?.let { holder.image.setImageURI(it) }
        holder.content.visibility = if (picture == null) View.VISIBLE else View.GONE
        // Shows the text if present, else the red-pack content prefixed with [红包], else an empty
        // string.
        holder.content.text = content.text ?: content.redPackContent?.let { "[红包] ${it.content}" }.orEmpty()
        holder.avatar.setOnClickListener { listeners[1]?.invoke(message) }
        // The long press consumes the event only when key 16 is registered; otherwise it returns
        // false.
        holder.avatar.setOnLongClickListener { listeners[16]?.let { it(message); true } ?: false }
        holder.content.setOnClickListener { listeners[4]?.invoke(message) }
        holder.image.setOnClickListener { listeners[4]?.invoke(message) }
        // With a receiver, name taps go through the spans, so this whole-view click does nothing.
        holder.nick.setOnClickListener { if (receiver == null) listeners[8]?.invoke(message) }
    }

    private fun tapSpan(key: Int, message: GroupChatBean) = object : ClickableSpan() {
        override fun onClick(widget: View) {
            listeners[key]?.invoke(message)
        }

        // The empty override keeps the names free of the default link colour and underline.
        override fun updateDrawState(ds: TextPaint) {}
    }

    private object Diff : DiffUtil.ItemCallback<GroupChatBean>() {
        /**
         * Rows match by message id and count as unchanged when their content compares equal, so a
         * change only in other fields does not rebind.
         */
        override fun areItemsTheSame(oldItem: GroupChatBean, newItem: GroupChatBean) = oldItem.msgId == newItem.msgId

        override fun areContentsTheSame(oldItem: GroupChatBean, newItem: GroupChatBean) =
            oldItem.content == newItem.content
    }
}
