package com.galleza.common.util

import android.content.Context

/** The system status bar's height. */
object StatusBarUtil {
    /** In pixels, from the framework's `status_bar_height` dimension (0 where it has none). */
    fun getStatusBarHeight(context: Context): Int {
        val res = context.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
