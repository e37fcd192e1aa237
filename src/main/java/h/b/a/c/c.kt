package h.b.a.c

import android.view.View
import com.galleza.common.util.KeyboardUtils

/** The keyboard util of kpswitch (cn.dreamtobe.kpswitch.util.KeyboardUtil) under its shrunk name: `e(view)` = showKeyboard(view). */
object c {
    @JvmStatic
    fun e(view: View) = KeyboardUtils.openKeyBoard(view)
}
