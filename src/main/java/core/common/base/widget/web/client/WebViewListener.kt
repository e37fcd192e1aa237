package core.common.base.widget.web.client

/** What a web page's holder hears from its clients: the page's title, and that its back history may have changed. */
interface WebViewListener {
    fun onReceivedTitle(title: String?)

    fun onShowCloseBtn()
}
