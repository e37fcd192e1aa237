package common.app.core.web

import core.app.ui.dialog.WebDecoration

/** A web sheet's page, height and whether its title bar shows the page's title. */
interface WebDialogConfig : WebDecoration {
    fun showTitleBar(): Boolean

    override fun hasTitle(): Boolean = showTitleBar()
}
