package i.r.a.b.a

import com.scwang.smart.refresh.layout.api.RefreshHeader

/** SmartRefreshLayout's RefreshHeader (v1 API, shrunk names), as a v2 RefreshHeader. */
interface g_2 : RefreshInternal, RefreshHeader
