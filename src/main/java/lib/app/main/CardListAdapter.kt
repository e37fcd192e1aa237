/*
 * A RecyclerView adapter that keeps the liked cards in its own list and optionally appends one
 * footer view after the last row. The row count and the footer decide both the item count and each
 * position's view type. Footer changes are compared by identity. Every change redraws the whole
 * list.
 */
package lib.app.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.LikedListViewHolder
import com.galleza.soulmatch.bean.CardLikeBean

/** The likes of the user's cards, one row each ([LikedListViewHolder]), and at most one footer view after them. */
class CardListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = mutableListOf<CardLikeBean>()
    /**
     * This is the only footer slot, so adding a second view replaces the first one.
     */
    private var footer: View? = null
    private var onAvatarClick: ((Int) -> Unit)? = null
    private var onCardClick: ((Int, Int) -> Unit)? = null

    fun setOnAvatarClick(click: (uid: Int) -> Unit) {
        onAvatarClick = click
    }

    fun setOnCardClick(click: (uid: Int, cardId: Int) -> Unit) {
        onCardClick = click
    }

    fun dataCount(): Int = data.size

    /**
     * The list's contents are copied into this adapter's own list, so later changes to the
     * caller's list do not show here.
     */
    fun setData(list: List<CardLikeBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<CardLikeBean>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun hasFooterView(view: View): Boolean = footer === view

    fun addFooterView(view: View) {
        // Adding the view that is already the footer does nothing, which avoids a needless redraw.
        if (footer === view) return
        footer = view
        notifyDataSetChanged()
    }

    fun removeFooterView(view: View) {
        // A view that is not the current footer is ignored, so a stale reference cannot remove a
        // newer footer.
        if (footer !== view) return
        footer = null
        notifyDataSetChanged()
    }

    /**
     * For example, three rows plus a footer give four items, and the footer sits at position 3.
     */
    override fun getItemCount(): Int = data.size + if (footer != null) 1 else 0

    /**
     * Any position past the rows is the footer.
     */
    override fun getItemViewType(position: Int): Int = if (position < data.size) TYPE_ROW else TYPE_FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_ROW) LikedListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_liked_list, parent, false))
        else object : RecyclerView.ViewHolder(FrameLayoutHolder(parent)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LikedListViewHolder) {
            // The click callbacks are passed as they stand, and they are null until their setters
            // are called.
            holder.bindData(data[position], onAvatarClick, onCardClick)
        } else {
            val box = holder.itemView as ViewGroup
            // The box is emptied first because a recycled holder may still hold the footer from an
            // earlier bind.
            box.removeAllViews()
            footer?.let { view ->
                (view.parent as? ViewGroup)?.removeView(view)
                box.addView(view)
            }
        }
    }

    /** Holds the footer view, which may move between holders. */
    private class FrameLayoutHolder(parent: ViewGroup) : android.widget.FrameLayout(parent.context) {
        init {
            // The footer box spans the list's full width and is only as tall as its content.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private companion object {
        const val TYPE_ROW = 1
        const val TYPE_FOOTER = 2
    }
}
