package i.r.a.b.a

import com.scwang.smart.refresh.layout.api.RefreshFooter

/** SmartRefreshLayout's RefreshFooter (v1 API, shrunk names), as a v2 RefreshFooter. */
interface f_2 : RefreshInternal, RefreshFooter {
    /** setNoMoreData: returns whether the footer shows the no-more-data state */
    fun h(noMoreData: Boolean): Boolean

    override fun setNoMoreData(noMoreData: Boolean) = h(noMoreData)
}
