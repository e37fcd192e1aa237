package com.galleza.soulmatch.adapter

import android.app.Activity
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.view_holder.IMMessageViewHolder
import com.galleza.soulmatch.view_holder.IMOutgoingTipsMessageViewHolder

/**
 * The chat's messages with [userId], oldest first: each row's holder is the one [IMMessageViewHolder.getConfig]
 * names for its type (sent ones under the type, received ones under its negative; unknown types show as tips).
 * Reaching the first row asks [loadMore] for older messages; a row shows its time when five minutes or more
 * passed since the one above.
 */
class IMMessageAdapter(
    val userId: Int,
    private val activity: Activity,
    private val loadMore: () -> Unit
) : RecyclerView.Adapter<IMMessageViewHolder>() {
    private var messages: List<MessageBean> = emptyList()
    private var state = 0
    private val actions = SparseArray<(MessageBean) -> Unit>().apply {
        for (key in listOf(1, 2, 4, 16, 32, 64, 128, 256, 512)) put(key) {}
    }

    fun setData(list: List<MessageBean>) {
        list.forEachIndexed { index, message ->
            message.headerFlag = index == 0 || message.updateTime - list[index - 1].updateTime >= HEADER_GAP
        }
        messages = list
        notifyDataSetChanged()
    }

    /** The load state of the list (the activity's state LiveData). */
    fun updateState(state: Int) {
        this.state = state
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int = messages[position].let { if (it.isSender) it.type else -it.type }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IMMessageViewHolder {
        val layout = if (viewType > 0) R.layout.message_item_outgoing else R.layout.message_item_incoming
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val type = IMMessageViewHolder.getConfig().get(viewType)?.holder
        val holder = type?.getConstructor(View::class.java)?.newInstance(view)
            ?: IMOutgoingTipsMessageViewHolder(view).also { it.supportType = false }
        holder.buildContent(view.findViewById<FrameLayout>(R.id.message_item_content))
        return holder
    }

    override fun onBindViewHolder(holder: IMMessageViewHolder, position: Int) {
        holder.bindMessage(messages[position], actions)
        if (position == 0 && !activity.isFinishing) loadMore()
    }

    companion object {
        private const val HEADER_GAP = 5 * 60 * 1000L
    }
}
