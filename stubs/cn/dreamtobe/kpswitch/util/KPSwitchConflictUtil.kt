// Stand-in: the kpswitch keyboard/panel switching library (not served): shows the panel or the soft keyboard, never both.
package cn.dreamtobe.kpswitch.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KPSwitchConflictUtil {
    fun showPanel(panel: View) {
        hideKeyboard(panel)
        panel.visibility = View.VISIBLE
    }

    fun showKeyboard(panel: View, focus: View) {
        panel.visibility = View.GONE
        focus.requestFocus()
        (focus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(focus, 0)
    }

    fun hidePanelAndKeyboard(panel: View) {
        panel.visibility = View.GONE
        hideKeyboard(panel)
    }

    private fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
