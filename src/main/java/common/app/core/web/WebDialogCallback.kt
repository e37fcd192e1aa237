package common.app.core.web

import core.app.ui.dialog.BottomDialogConfig

/** The opener of a web sheet: gets the result code the sheet's page hands back. */
interface WebDialogCallback : BottomDialogConfig {
    fun onResult(i: Int)
}
