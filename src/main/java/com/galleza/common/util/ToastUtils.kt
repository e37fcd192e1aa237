package com.galleza.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows a text toast over the application context; calls from other threads are posted to the main thread.
 */
object ToastUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun show(msg: String?) = show(msg, Toast.LENGTH_SHORT)

    /** [duration] in milliseconds: above the short toast's 2 s the long toast is used. */
    fun show(msg: String?, duration: Int) {
        if (msg.isNullOrEmpty()) return
        val length = if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        val action = Runnable { Toast.makeText(GlobalContext.getAppContext(), msg, length).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else mainHandler.post(action)
    }

    fun showShort(msg: String?) = show(msg)

    fun showToast(msg: String?) = show(msg)

    /** The same as [show] (the name some callers use). */
    fun b(msg: String?) = show(msg)
}
