/*
 * Shows a bottom dialog that holds a web view, sized and titled from a WebDecoration. setupContent
 * inflates the content, sets up both web clients with one shared listener, and sends the page's
 * results and close requests back to the dialog. The URL loads only on the first markShown.
 * dismissSafely then blanks and destroys the web view and clears the shown flag. Back and cancel
 * first step back through the page history. The page can add a right title button, and clicks on
 * it go back to the page through JavaScript.
 */
package com.galleza.soulmatch.view

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.R
import com.quavatro.ingkee.common.widget.webkit.InKeWebView
import com.quavatro.ingkee.common.widget.webkit.SoulmatchResultReceiver
import common.app.core.web.WebDialogCallback
import core.app.ui.dialog.BottomDialogConfig
import core.app.ui.dialog.WebDecoration
import com.galleza.common.util.bindToView as bindViewBusinessExtensions
import com.galleza.common.util.ViewClickUtils
import core.common.base.widget.web.client.BridgeWebChromeClient
import core.common.base.widget.web.client.BridgeWebViewClient
import core.common.base.widget.web.client.JsListener
import core.common.base.widget.web.client.WebViewListener
import core.common.base.widget.web.client.bridge.model.RightButtonInfo
import kotlinx.android.synthetic.main.dialog_web_activity_detail.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SoulmatchWebViewDialog(
    activity: FragmentActivity,
    private val decoration: WebDecoration,
    baseConfig: BottomDialogConfig? = null
) : BottomBaseDialog(activity, baseConfig), JsListener {

    /**
     * Both BridgeWebViewClient and BridgeWebChromeClient get this listener, so title and
     * navigation events from either one update the title bar.
     */
    private val webListener = object : WebViewListener {
        override fun onReceivedTitle(title: String?) {
            // A page title is used only when the decoration defines a title. Otherwise the page
            // title is dropped and the title view stays hidden.
            if (isParentInitialized() && decoration.hasTitle()) {
                parent.tvWebTitle?.text = title
            }
        }

        // The close button shows only while there is history to go back to. For example, it is
        // visible after moving to a second page and hidden again back on the first. The isShown
        // checks skip visibility changes that would do nothing.
        override fun onShowCloseBtn() {
            parent.ivClose?.let { close ->
                val webView = parent.webView
                if (webView != null && webView.canGoBack()) {
                    if (!close.isShown) close.visibility = View.VISIBLE
                } else if (close.isShown) {
                    close.visibility = View.GONE
                }
            }
        }

    }

    /**
     * If the page can go back, cancel steps back one page and the return keeps the dialog open.
     * Only with no history left does the dialog really dismiss.
     */
    override fun dismissIfCancelable() {
        if (isParentInitialized()) parent.webView?.takeIf { it.canGoBack() }?.apply {
            goBack()
            return
        }
        super.dismissIfCancelable()
    }

    override fun markShown() {
        // This guard keeps a second markShown from reloading the page. dismissSafely resets the
        // flag.
        if (isShownBefore) return
        if (isParentInitialized()) {
            parent.webView.loadUrl(decoration.url)
        }
        super.markShown()
    }

    override fun dismissSafely() {
        super.dismissSafely()
        // With the flag cleared, the next markShown loads decoration.url again.
        isShownBefore = false
        if (isParentInitialized()) {
            parent.findViewById<InKeWebView>(R.id.webView)?.apply {
                // The page is replaced with a blank one before the web view's state is cleared.
                // destroy comes last, because the view cannot be used after it.
                loadUrl("about:blank")
                clearAnimation()
                clearChildFocus(this)
                clearDisappearingChildren()
                clearFocus()
                clearFormData()
                clearHistory()
                clearMatches()
                if (Build.VERSION.SDK_INT != 19) {
                    clearSslPreferences()
                }
                clearView()
                onPause()
                destroy()
            }
        }
    }

    /**
     * Both the page's close request and the back button end here, so they close the whole dialog
     * rather than going back in history.
     */
    override fun jsClosePage() {
        dismiss()
    }

    override fun setupContent(parent: FrameLayout) {
        val contentView = View.inflate(context, R.layout.dialog_web_activity_detail, parent)
        contentView.webView.apply {
            webViewClient = BridgeWebViewClient(activity, webListener, "")
            webChromeClient = BridgeWebChromeClient(activity, webListener)
            setJsListener(this@SoulmatchWebViewDialog)
            // The page's result code goes to the opener's callback.
            resultReceiver = SoulmatchResultReceiver { code, _ -> (listener as? WebDialogCallback)?.onResult(code) }
            isLongClickable = true
            // Long clicks are consumed without further action
            setOnLongClickListener { view ->
                GlobalScope.launch(Dispatchers.Main) {
                }.bindViewBusinessExtensions(view)
                true
            }
        }
        // The height comes from the decoration, and the width fills the parent.
        parent.webDialogRootLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, decoration.height)
        parent.tvWebTitle?.apply {
            if (!decoration.hasTitle()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = decoration.title
            }
        }
        parent.ivBack.setOnClickListener {
            // Fast repeated taps are ignored, so one tap closes the dialog once.
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                jsClosePage()
            }.bindViewBusinessExtensions(it)
        }
    }

    override fun setRightButton(info: RightButtonInfo) {
        // Type 0 shows a text button and type 1 an image button. The other button is made
        // INVISIBLE, so its space is kept. Any other type leaves both buttons unchanged.
        when (info.button.type) {
            0 -> {
                parent.ivRight?.visibility = View.INVISIBLE
                parent.tvRight?.apply {
                    visibility = View.VISIBLE
                    text = info.button.text
                    setOnClickListener { v ->
                        if (ViewClickUtils.isFastClick(v)) return@setOnClickListener
                        GlobalScope.launch(Dispatchers.Main) {
                            // The tap is passed to the page as an onTitleRightButtonClick action
                            // through the page's sendInkeJsInfo function.
                            this@SoulmatchWebViewDialog.parent.webView?.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"onTitleRightButtonClick\"}')")
                        }.bindViewBusinessExtensions(v)
                    }
                }
            }
            1 -> {
                parent.tvRight?.visibility = View.INVISIBLE
                parent.ivRight?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { v ->
                        if (ViewClickUtils.isFastClick(v)) return@setOnClickListener
                        GlobalScope.launch(Dispatchers.Main) {
                            this@SoulmatchWebViewDialog.parent.webView?.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"onTitleRightButtonClick\"}')")
                        }.bindViewBusinessExtensions(v)
                    }
                }
            }
        }
    }

    override fun isTransparentBar() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
