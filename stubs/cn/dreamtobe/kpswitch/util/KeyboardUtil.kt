// Stand-in: the kpswitch keyboard/panel switching library (not served): its keyboard util, which focuses a view and shows the soft keyboard for it.
package cn.dreamtobe.kpswitch.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
