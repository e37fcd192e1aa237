package i.r.a.b.a

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/** SmartRefreshLayout's RefreshLayout (v1 API, shrunk names), served by v2's RefreshLayout. */
typealias j_2 = RefreshLayout

// Its members called by their shrunk names. On SmartRefreshLayout:

/** autoRefresh */
fun RefreshLayout.w() = autoRefresh()

/** finishRefresh() */
fun RefreshLayout.C() = finishRefresh()

/** finishRefresh(delayed) */
fun RefreshLayout.D(delayed: Int) = finishRefresh(delayed)

/** finishLoadMore() */
fun RefreshLayout.z() = finishLoadMore()

/** isLoading */
fun RefreshLayout.L() = isLoading

/** isRefreshing */
fun RefreshLayout.M() = isRefreshing

/** setEnableLoadMore */
fun RefreshLayout.T(enabled: Boolean) = setEnableLoadMore(enabled)

/** setNoMoreData */
fun RefreshLayout.V(noMoreData: Boolean) = setNoMoreData(noMoreData)

/** setOnLoadMoreListener */
fun RefreshLayout.X(listener: OnLoadMoreListener) = setOnLoadMoreListener(listener)

/** setOnRefreshListener */
fun RefreshLayout.Y(listener: OnRefreshListener) = setOnRefreshListener(listener)

// On the RefreshLayout interface (v1's SmartRefreshLayout returned itself, so its own methods
// were named apart from the interface's):

/** finishRefresh(delayed) */
fun RefreshLayout.a(delayed: Int) = finishRefresh(delayed)

/** finishRefresh() */
fun RefreshLayout.d() = finishRefresh()
