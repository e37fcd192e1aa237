package e.j.j

import android.view.View
import androidx.core.view.isVisible

/** androidx.core.view's View extensions (core-ktx) under their shrunk name: `a(view, b)` = view.isVisible = b. */
object y {
    @JvmStatic
    fun a(view: View, visible: Boolean) {
        view.isVisible = visible
    }
}
