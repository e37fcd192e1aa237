package e.j.j

import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat

/** androidx.core.view.MarginLayoutParamsCompat under its shrunk name: `a(lp)` = getMarginEnd(lp). */
object g_2 {
    @JvmStatic
    fun a(lp: ViewGroup.MarginLayoutParams) = MarginLayoutParamsCompat.getMarginEnd(lp)
}
