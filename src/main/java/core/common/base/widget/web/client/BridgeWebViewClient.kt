package core.common.base.widget.web.client

import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps a page's navigation in its web view and tells [listener] when the back history may have changed, so the
 * holder can show its close button. [from] names the screen the page was opened from.
 */
class BridgeWebViewClient(private val activity: Activity?, private val listener: WebViewListener?, from: String) : WebViewClient() {

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        if (activity?.isFinishing != true) listener?.onShowCloseBtn()
    }
}
