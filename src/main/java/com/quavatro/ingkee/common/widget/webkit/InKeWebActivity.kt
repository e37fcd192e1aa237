/*
 * openLink puts a WebKitParam into the intent and onCreate reads it back. JavaScript is enabled, a
 * plain WebViewClient keeps navigation inside the WebView, and each page title received is copied
 * into the title view.
 */
package com.quavatro.ingkee.common.widget.webkit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galleza.deep.R
import com.quavatro.ingkee.mechanism.servicecenter.webservice.WebKitParam

/** The web screen: loads a [WebKitParam]'s page in a WebView, under a title bar showing the page title. */
class InKeWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inke_web)
        // Started without this extra, the cast throws, so the screen should be opened through
        // openLink.
        val param = intent.getSerializableExtra(EXTRA_PARAM) as WebKitParam
        val title = findViewById<TextView>(R.id.inkeWebTitle)
        title.visibility = if (param.showTitleBar) View.VISIBLE else View.GONE
        findViewById<WebView>(R.id.inkeWebView).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, text: String?) {
                    title.text = text
                }
            }
            isLongClickable = param.canLongClick
            // Returning true consumes the long press, so the WebView's own long-press handling is
            // skipped when canLongClick is false. Returning false lets it through.
            setOnLongClickListener { !param.canLongClick }
            loadUrl(param.url)
        }
    }

    companion object {
        private const val EXTRA_PARAM = "web_kit_param"

        fun openLink(context: Context, param: WebKitParam) {
            val intent = Intent(context, InKeWebActivity::class.java).putExtra(EXTRA_PARAM, param)
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** The same screen; callers use this name for pages of any host. */
        fun openLinkNoLimit(context: Context, param: WebKitParam) = openLink(context, param)
    }
}
