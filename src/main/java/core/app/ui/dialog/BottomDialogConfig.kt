package core.app.ui.dialog

import app.core.common.dialog.DialogStateListener

/** What a bottom sheet's opener hands it besides its content: told when the sheet is shown (0) and dismissed (1). */
interface BottomDialogConfig : DialogStateListener {
    override fun onStateChanged(state: Int) {}
}
