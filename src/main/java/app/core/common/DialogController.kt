package app.core.common

/** A dialog that can be shown and closed by whoever holds it, and tells when it closes. */
interface DialogController {
    fun show()

    fun dismiss()

    fun setOnDismissListener(callback: () -> Unit)
}
