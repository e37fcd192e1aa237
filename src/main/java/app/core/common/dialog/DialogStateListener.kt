package app.core.common.dialog

/** Gets a dialog's state: 0 once shown, 1 once dismissed. */
fun interface DialogStateListener {
    fun onStateChanged(state: Int)
}
