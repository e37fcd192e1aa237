package com.quavatro.ingkee.common.widget.webkit

import android.annotation.SuppressLint
import android.content.Context
import android.os.ResultReceiver
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import core.common.base.widget.web.client.JsListener
import core.common.base.widget.web.client.bridge.model.RightButtonInfo

/**
 * The app's web view: JavaScript on, and the bridge object `InkeJsBridge` through which a page closes its holder,
 * sets the holder's right title button (JSON of [RightButtonInfo]) and hands back a result code to [resultReceiver].
 * The page calls the bridge off the main thread; each call is posted to it.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class InKeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private var jsListener: JsListener? = null

    /** Gets the result code a page hands back. */
    var resultReceiver: ResultReceiver? = null

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(Bridge(), BRIDGE)
    }

    fun setJsListener(listener: JsListener?) {
        jsListener = listener
    }

    inner class Bridge {
        @JavascriptInterface
        fun closePage() {
            post { jsListener?.jsClosePage() }
        }

        @JavascriptInterface
        fun setRightButton(json: String) {
            val info = Gson().fromJson(json, RightButtonInfo::class.java) ?: return
            post { jsListener?.setRightButton(info) }
        }

        @JavascriptInterface
        fun sendResult(code: Int) {
            post { resultReceiver?.send(code, null) }
        }
    }

    companion object {
        const val BRIDGE = "InkeJsBridge"
    }
}
