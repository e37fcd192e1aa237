package i.r.a.b.d

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import i.r.a.b.a.j_2

/** SmartRefreshLayout's OnLoadMoreListener (v1 API, shrunk names): `b(layout)` = onLoadMore. */
fun interface a_2 : OnLoadMoreListener {
    fun b(refreshLayout: j_2)

    override fun onLoadMore(refreshLayout: RefreshLayout) = b(refreshLayout)
}
