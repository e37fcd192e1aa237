package i.r.a.b.a

import com.scwang.smart.refresh.layout.api.RefreshKernel

/** SmartRefreshLayout's RefreshKernel (v1 API, shrunk name), served by v2's. */
typealias i_2 = RefreshKernel
