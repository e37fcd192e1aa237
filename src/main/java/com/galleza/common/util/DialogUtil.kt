package com.galleza.common.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper

/** Shows and dismisses dialogs only while their activity is alive, so a late call does not crash. */
object DialogUtil {
    fun show(dialog: Dialog?) {
        if (dialog == null || dialog.isShowing || !activityAlive(dialog.context)) return
        dialog.show()
    }

    fun dismiss(dialog: Dialog?) {
        if (dialog == null || !dialog.isShowing) return
        try {
            dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            // the window is already gone with its activity
        }
    }

    fun safeDismiss(dialog: Dialog?) = dismiss(dialog)

    fun dismissSafely(dialog: Dialog?) = dismiss(dialog)

    private fun activityAlive(context: Context): Boolean {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return !c.isFinishing && !c.isDestroyed
            c = c.baseContext
        }
        return true
    }
}
