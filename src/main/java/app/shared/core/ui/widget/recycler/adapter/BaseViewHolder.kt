/*
 * The holder keeps the bound item and position, and the click lambdas read them at tap time, so
 * listeners set once follow later rebinds.
 */
package app.shared.core.ui.widget.recycler.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavatro.ingkee.base.ui.recycleview.base.BaseNewRecyclerAdapter

/** A row of [BaseNewRecyclerAdapter]: keeps the bound item and hands taps to the adapter's listeners. */
open class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    var item: T? = null
        private set
    /**
     * Stays -1 until the first bind.
     */
    var itemPosition = -1
        private set

    open fun bind(position: Int, model: T?) {
        itemPosition = position
        item = model
    }

    open fun onRecycled() {
    }

    fun setItemClickListener(listener: BaseNewRecyclerAdapter.OnItemClickListener<T>?) {
        // A null listener leaves any handler already set.
        listener ?: return
        // A tap before any bind does nothing.
        itemView.setOnClickListener { v -> item?.let { listener.onItemClick(v, it, itemPosition) } }
    }

    fun setItemLongClickListener(listener: BaseNewRecyclerAdapter.OnItemLongClickListener<T>?) {
        listener ?: return
        itemView.setOnLongClickListener { v ->
            item?.let { listener.onItemLongClick(v, it, itemPosition) }
            // The long click is always consumed, even when nothing is bound.
            true
        }
    }
}
