package app.feature.common

/** A home tab page: the host calls these when the page is shown or asked to refresh. */
interface PageCallback {
    fun onPageShow()

    fun onPageRefresh()
}
