package com.galleza.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** The app's alert dialog: title, message and up to two buttons; made by [Builder]. */
open class IkAlertDialog protected constructor(context: Context, themeResId: Int) : AlertDialog(context, themeResId) {

    class Builder @JvmOverloads constructor(context: Context, themeResId: Int = 0) : AlertDialog.Builder(context, themeResId) {
        private var messageGravity: Int? = null

        /** The message, laid out with [gravity] (a Gravity value). */
        fun setMessage(message: String, gravity: Int): Builder = apply {
            setMessage(message)
            messageGravity = gravity
        }

        override fun create(): AlertDialog = super.create().apply {
            messageGravity?.let { gravity ->
                setOnShowListener { findViewById<TextView>(android.R.id.message)?.gravity = gravity }
            }
        }

        fun build(): Dialog = create()

        fun cancel(cancelable: Boolean): Builder = apply { setCancelable(cancelable) }

        fun content(message: String, gravity: Int): Builder = setMessage(message, gravity)

        /** The left (negative) button; an alert's buttons always close it. */
        fun leftBtn(text: String, dismiss: Boolean, listener: DialogInterface.OnClickListener?): Builder =
            apply { setNegativeButton(text, listener) }

        /** The right (positive) button; an alert's buttons always close it. */
        fun rightBtn(text: String, dismiss: Boolean, listener: DialogInterface.OnClickListener?): Builder =
            apply { setPositiveButton(text, listener) }
    }
}
