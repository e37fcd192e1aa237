package com.quavatro.ingkee.base.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View

/** A plain dialog whose subclasses set their content and take their views' clicks in [onClick]. */
open class CommonDialog(context: Context) : Dialog(context), View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
