/*
 * Serves as the footer view for the adapter's load-more mechanism, inflating its own layout into
 * itself. Each setLoadMoreStatus call stores the status integer and redraws the label text and the
 * progress indicator to match it.
 */
package com.quavatro.ingkee.base.ui.recycleview.base

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.quavatro.ingkee.base.ui.R
import app.shared.core.ui.widget.recycler.adapter.LoadMoreView
import kotlinx.android.synthetic.main.default_loading_more.view.*

class DefaultLoadMoreView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), LoadMoreView {

    fun getView(): View = this
    // The view keeps its inflated layout's initial look until the first setLoadMoreStatus call,
    // because refreshView only runs from there.
    private var loadMoreStatus = 0
    // Used for statuses 1 and 3 when non-empty; a change shows only on the next refreshView.
    var loadingText: String? = null
    var noMoreText: String? = null

    init {
        inflate(context, R.layout.default_loading_more, this)
    }

    override fun getLoadMoreStatus(): Int {
        return loadMoreStatus
    }

    override fun setLoadMoreStatus(value: Int) {
        loadMoreStatus = value
        refreshView()
    }

    fun refreshView() {
        // Only status 1 shows the progress indicator; status 2 always uses a fixed message, and
        // any value outside 0 to 3 leaves the view unchanged.
        when (getLoadMoreStatus()) {
            1 -> {
                tvLoadMore.text = if (TextUtils.isEmpty(loadingText)) "加载中，请稍后..." else loadingText
                loadMoreProcess.visibility = View.VISIBLE
            }
            2 -> {
                tvLoadMore.text = "网络异常，请稍后再试..."
                loadMoreProcess.visibility = View.GONE
            }
            0 -> {
                tvLoadMore.text = ""
                loadMoreProcess.visibility = View.GONE
            }
            3 -> {
                tvLoadMore.text = if (TextUtils.isEmpty(noMoreText)) "没有更多数据了哦" else noMoreText!!
                loadMoreProcess.visibility = View.GONE
            }
        }
    }
}
