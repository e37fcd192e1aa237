package app.shared.core.ui.widget.recycler.adapter

/** The footer of a list that loads more: 0 idle, 1 loading, 2 network error, 3 no more data. */
interface LoadMoreView {
    fun getLoadMoreStatus(): Int
    fun setLoadMoreStatus(value: Int)
}

/** Called when a list scrolls to its footer. */
interface LoadMoreListener {
    fun onLoadMore()
}

/** An item that names its own row type and id. */
interface MultiTypeItem {
    fun getItemType(): Int
    fun getItemId(): Long
}
