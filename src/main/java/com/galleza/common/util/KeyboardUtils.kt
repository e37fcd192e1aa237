package com.galleza.common.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows and hides the soft keyboard. */
object KeyboardUtils {
    fun hideSoftInput(view: View) {
        imm(view.context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Hides the keyboard of the focused view of [activity] (or of its window). */
    fun hideSoftInput(activity: Activity) {
        hideSoftInput(activity.currentFocus ?: activity.window.decorView)
    }

    /** Focuses [view] and opens the keyboard for it. */
    fun openKeyBoard(view: View) {
        view.requestFocus()
        imm(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hide(view: View, context: Context?) = hideSoftInput(view)

    fun show(view: View, context: Context?) = openKeyBoard(view)

    private fun imm(context: Context) = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

fun View.hideKeyboard() = KeyboardUtils.hideSoftInput(this)

/** Hides the keyboard for each of [views]. */
fun hideKeyboard(context: Context, views: List<View>) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    views.forEach { imm.hideSoftInputFromWindow(it.windowToken, 0) }
}
