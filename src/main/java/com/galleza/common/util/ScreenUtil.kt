/*
 * Width and height come from one of two sources: the context's resource display metrics, or the
 * real metrics of the default display.
 */
package com.galleza.common.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/** Screen sizes in pixels: the app's window area ([getScreenWidth]) and the whole display ([getDisplayWidth]). */
object ScreenUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getDisplayWidth(context: Context): Int = realMetrics(context).widthPixels

    fun getDisplayHeight(context: Context): Int = realMetrics(context).heightPixels

    /**
     * getRealMetrics fills the new DisplayMetrics with the full display size. The suppression
     * covers the deprecated defaultDisplay.
     */
    @Suppress("DEPRECATION")
    private fun realMetrics(context: Context) = DisplayMetrics().also {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(it)
    }
}
