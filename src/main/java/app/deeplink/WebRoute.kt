/*
 * Opens the url parameter in the web activity, appending the from parameter when the url lacks
 * one, and posts success even when url is blank.
 */
package app.deeplink

import android.content.Context
import android.net.Uri
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.formatLog
import com.quavatro.ingkee.common.widget.webkit.InKeWebActivity
import com.quavatro.ingkee.mechanism.servicecenter.webservice.WebKitParam
import androidx.lifecycle.MutableLiveData

class WebRoute : BaseRoute() {
    override fun getName(): String = "web"

    override fun isLoginRequired(): Boolean = true

    override fun dispatch(context: Context, inkeUri: Uri, intent: Any?, flag: MutableLiveData<Boolean>)  {
        Logger2.debug(formatLog("uri = $inkeUri"))
        val url = inkeUri.getQueryParameter("url") ?: ""
        if (url.isNotBlank()) {
            val from = inkeUri.getQueryParameter("from") ?: ""
            val p = WebKitParam(url, true)
            // The contains check matches any text ending in from=, so a url that already holds
            // such text is left as it is.
            if (!p.url.contains("from=") && from.isNotBlank()) {
                p.url = "${p.url}&from=$from"
            }
            InKeWebActivity.openLinkNoLimit(context, p)
        }
        flag.postValue(true)
    }

}
