package app.main.core

/** A home tab page that loads itself: the host calls [loadIfEmpty] when the page is shown, [refresh] on a second tap. */
interface RefreshableTab {
    fun refresh()

    fun loadIfEmpty()
}
