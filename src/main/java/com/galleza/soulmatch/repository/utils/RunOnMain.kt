package com.galleza.soulmatch.repository.utils

import android.os.Handler
import android.os.Looper
import com.galleza.common.util.Logger2

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [block] on the main thread: at once when called there, else posted to it. */
fun runOnMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/** Runs [block], logging instead of throwing what it throws. */
fun runSafely(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        Logger2.e("runSafely", e.toString())
    }
}
