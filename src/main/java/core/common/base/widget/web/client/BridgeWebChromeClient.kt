/*
 * Web chrome client whose only override passes titles on after the default handling.
 */
package core.common.base.widget.web.client

import android.app.Activity
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Hands a page's title to [listener]. */
class BridgeWebChromeClient(private val activity: Activity?, private val listener: WebViewListener?) : WebChromeClient() {

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // A null activity passes this check, while a finishing one drops the title.
        if (activity?.isFinishing != true) listener?.onReceivedTitle(title)
    }
}
