package app.feature.common

/**
 * A home tab page: the host calls [onPageShow] when the page is shown and [onPageRefresh] when its tab is tapped
 * again; pages that name these [onPageShown] and [onTabReselected] get them under those names.
 */
interface PageCallback {
    fun onPageShow() = onPageShown()

    fun onPageRefresh() = onTabReselected()

    fun onPageShown() {}

    fun onTabReselected() {}
}
