package com.galleza.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** The app's busy indicator: a spinner over the screen while a request runs; [Builder] makes it and shows it. */
class IkLoadingDialog(context: Context) : Dialog(context) {

    init {
        setContentView(ProgressBar(context))
    }

    class Builder(private val context: Context) {
        private var cancelOutside = true

        /** Whether a touch outside the spinner closes it. */
        fun setCancelOutside(cancel: Boolean): Builder = apply { cancelOutside = cancel }

        /** Makes the dialog and shows it. */
        fun build(): IkLoadingDialog = IkLoadingDialog(context).apply {
            setCanceledOnTouchOutside(cancelOutside)
            show()
        }

        fun show(): IkLoadingDialog = build()
    }
}
