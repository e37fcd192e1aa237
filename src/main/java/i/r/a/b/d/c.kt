package i.r.a.b.d

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import i.r.a.b.a.j_2

/** SmartRefreshLayout's OnRefreshListener (v1 API, shrunk names): `c(layout)` = onRefresh. */
fun interface c : OnRefreshListener {
    fun c(refreshLayout: j_2)

    override fun onRefresh(refreshLayout: RefreshLayout) = c(refreshLayout)
}
