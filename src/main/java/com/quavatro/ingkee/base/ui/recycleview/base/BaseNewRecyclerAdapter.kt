/*
 * Adapts a list of items to a RecyclerView with at most one header view and one footer view around
 * them, so each adapter position is a data index shifted by headerCount. Each position maps to a
 * view type: fixed negative codes for header and footer, the item's own type for MultiTypeItem
 * entries, and -101 for any other item. onCreateViewHolder inflates the layout registered for that
 * type through putViewType. Once attached, a scroll listener watches downward scrolls and, when
 * the footer position is visible, sets the load-more view to status 1 and calls the listener;
 * setData and appendData set that status back to 0.
 */
package com.quavatro.ingkee.base.ui.recycleview.base

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.ui.widget.recycler.adapter.BaseViewHolder
import app.shared.core.ui.widget.recycler.adapter.LoadMoreListener
import app.shared.core.ui.widget.recycler.adapter.LoadMoreView
import app.shared.core.ui.widget.recycler.adapter.MultiTypeItem
import com.galleza.common.util.Logger2

abstract class BaseNewRecyclerAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {

    /**
     * Called for every type except a header or footer whose view is set, and -100 with a
     * registered layout; view is a bare Space when no layout is registered for viewType.
     */
    abstract fun createItemViewHolder(view: View, viewType: Int): BaseViewHolder<T>
    var itemClickListener: OnItemClickListener<T>? = null
    var itemLongClickListener: OnItemLongClickListener<T>? = null

    //header and footer
    var headerView: LinearLayout? = null
    var footerView: LinearLayout? = null

    //load more
    private var loadMoreView: LoadMoreView? = null
    var loadMoreEnabled = false
        private set
    var loadMoreListener: LoadMoreListener? = null
        private set

    /**
     * Maps view type to layout id; an unregistered type reads as 0, which onCreateViewHolder
     * treats as missing.
     */
    val typeArray by lazy { SparseIntArray() }

    private var data: List<T> = emptyList()

    private var loadMoreScrollListener: RecyclerView.OnScrollListener? = null

    fun getData() = data

    override fun getItemCount(): Int {
        return headerCount + footerCount + data.size
    }

    /**
     * With a header, 3 items and a footer, position 0 gives -1000, position 4 gives -1001, and
     * positions 1 to 3 use MultiTypeItem.getItemId or the position itself.
     */
    override fun getItemId(position: Int): Long {
        val realPosition = position - headerCount
        if (realPosition < 0) {
            return -1000
        }
        // Must precede the data-range test, because the footer sits at headerCount + data.size and
        // would otherwise fall into the out-of-range branch.
        if (footerCount > 0 && position == itemCount - 1) {
            return -1001
        }
        if (realPosition >= data.size) {
            return position.toLong()
        }
        return if (data[realPosition] is MultiTypeItem) {
            (data[realPosition] as MultiTypeItem).getItemId()
        } else {
            position.toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        val realPosition = position - headerCount
        if (realPosition < 0) {
            // header
            return -102
        }
        if (footerCount > 0 && position == itemCount - 1) {
            // footer
            return -103
        }
        // Reached only for a position past the data when there is no footer.
        if (realPosition >= data.size) {
            Logger2.d("getItemViewType $position is index out of data size ${data.size}")
            return -100
        }

        return if (data[realPosition] is MultiTypeItem) {
            (data[realPosition] as MultiTypeItem).getItemType()
        } else {
            -101
        }
    }

    /**
     * Only consulted by the grid span lookup, and never for header or footer types.
     */
    open fun getSpanSize(viewType: Int): Int {
        return 1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Built once and reused, so the same instance is added on each attach and removed again in
        // onDetachedFromRecyclerView.
        if (loadMoreScrollListener == null) loadMoreScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && loadMoreEnabled && loadMoreListener != null) {
                    // Status 1 is set just before onLoadMore, so this check stops repeated calls
                    // until the status changes again.
                    if (loadMoreView == null || loadMoreView!!.getLoadMoreStatus() != 1) {
                        //检测是否滑动到底部
                        val lastVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager)
                                .findLastVisibleItemPosition()
                        // With a header, 10 items and a footer, itemCount is 12, so the load fires
                        // once position 11, the footer, is visible.
                        if (lastVisiblePosition >= itemCount - footerCount) {
                            loadMoreView?.setLoadMoreStatus(1)

                            loadMoreListener?.onLoadMore()
                        }
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(loadMoreScrollListener!!)

        // Only a grid needs a span lookup; other layout managers keep their own sizing.
        if (recyclerView.layoutManager !is GridLayoutManager) {
            return
        }

        (recyclerView.layoutManager as GridLayoutManager).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = getItemViewType(position)
                    // Header and footer take spanCount; other types use the overridable getSpanSize,
                    // which defaults to 1.
                    return if (viewType == -102 || viewType == -103) {
                        // header or footer
                        spanCount
                    } else {
                        this@BaseNewRecyclerAdapter.getSpanSize(viewType)
                    }
                }
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        loadMoreScrollListener?.let { recyclerView.removeOnScrollListener(it) }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        val realPosition = position - headerCount
        // Header and footer holders are never bound, since their views carry their own content.
        if (realPosition >= 0 && realPosition < data.size) {
            holder.bind(realPosition, data[realPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        if (viewType == -102) {
            if (headerView != null) {
                // The single header instance is detached from the parent before it is wrapped
                // again, because a view cannot be added while it still has a parent.
                parent.removeView(headerView)
                return BaseViewHolder(headerView!!)
            }
        }
        if (viewType == -103) {
            if (footerView != null) {
                parent.removeView(footerView)
                return BaseViewHolder(footerView!!)
            }
        }
        // A header or footer type with a null view falls through to here, finds 0 in typeArray and
        // gets a Space.
        val layout = typeArray[viewType]
        val holder: BaseViewHolder<T>
        val view: View = if (layout > 0) {
            LayoutInflater.from(parent.context).inflate(layout, parent, false)
        } else {
            Logger2.warn("onCreateViewHolder layout is not exist! view type=$viewType")
            Space(parent.context)
        }
        // Only -100 with a registered layout gets a generic holder; every other type, including
        // one backed by a Space, goes to createItemViewHolder.
        holder = if (viewType == -100 && layout > 0) {
            //auto generate view to build view holder
            BaseViewHolder(view)
        } else {
            createItemViewHolder(view, viewType)
        }
        // Listeners are copied at creation, so later changes to itemClickListener miss holders
        // that already exist.
        holder.setItemClickListener(itemClickListener)
        holder.setItemLongClickListener(itemLongClickListener)
        return holder
    }

    override fun onViewRecycled(holder: BaseViewHolder<T>) {
        super.onViewRecycled(holder)

        holder.onRecycled()
    }

    fun setData(newData: List<T>) {
        data = newData
        // Resetting to 0 clears the footer text and lets the scroll check fire onLoadMore again.
        loadMoreView?.setLoadMoreStatus(0)
        notifyDataSetChanged()
    }

    fun appendData(moreData: List<T>) {
        // Computed before the list grows: with a header and 5 items, new items start at position
        // 6, just ahead of the footer.
        val start = data.size + headerCount
        data += moreData
        // Only status 1 is reset, so a status of 2 or 3 set by the caller stays.
        if (loadMoreView?.getLoadMoreStatus() == 1) {
            loadMoreView?.setLoadMoreStatus(0)
        }
        notifyItemRangeInserted(start, moreData.size)
    }

    /** Shows [view] as the footer and calls [listener] each time the list is scrolled down to it. */
    fun <V> setLoadMore(view: V, listener: LoadMoreListener) where V : LinearLayout, V : LoadMoreView {
        // One view serves as both footer and status holder, so footerCount becomes 1 and the
        // footer position becomes the trigger point.
        loadMoreView = view
        footerView = view
        loadMoreListener = listener
        loadMoreEnabled = true
    }

    /**
     * the layout for items that are not a [MultiTypeItem]
     */
    fun setLoadingLayoutId(layoutId: Int) {
        putViewType(-101, layoutId)
    }

    /**
     * add view type and its layout id association
     * @param layoutId must be a valid layout id
     */
    fun putViewType(type: Int, layoutId: Int) {
        typeArray.put(type, layoutId)
    }

    /**
     * Each count is 0 or 1, and every position mapping in the adapter shifts by these values.
     */
    val headerCount: Int
        get() = if (headerView == null) 0 else 1
    val footerCount: Int
        get() = if (footerView == null) 0 else 1


    interface OnItemClickListener<T> {
        fun onItemClick(view: View, item: T, position: Int)
    }

    interface OnItemLongClickListener<T> {
        fun onItemLongClick(view: View, item: T, position: Int)
    }
}
