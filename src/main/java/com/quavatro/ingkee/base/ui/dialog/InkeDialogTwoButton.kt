/*
 * Builds its view from the inke_dialog_two_button layout at construction, so the content and
 * colour setters work right after the dialog is created. Each button passes the dialog itself to
 * the listener, and the dialog never closes on its own.
 */
package com.quavatro.ingkee.base.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.galleza.deep.R

/** A message with a cancel and a confirm button; the listener decides what each does, closing included. */
class InkeDialogTwoButton(context: Context) : Dialog(context) {

    interface OnBtnClickListener {
        fun onCancel(dialog: InkeDialogTwoButton?)
        fun onConfirm(dialog: InkeDialogTwoButton?)
    }

    private var listener: OnBtnClickListener? = null

    init {
        setContentView(R.layout.inke_dialog_two_button)
        // A click before setOnBtnClickListener is called does nothing.
        findViewById<TextView>(R.id.dialog_cancel).setOnClickListener { listener?.onCancel(this) }
        findViewById<TextView>(R.id.dialog_confirm).setOnClickListener { listener?.onConfirm(this) }
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.dialog_content).text = content
    }

    fun setCancelTextColor(color: Int) = findViewById<TextView>(R.id.dialog_cancel).setTextColor(color)

    fun setConfirmTextColor(color: Int) = findViewById<TextView>(R.id.dialog_confirm).setTextColor(color)

    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        this.listener = listener
    }
}
