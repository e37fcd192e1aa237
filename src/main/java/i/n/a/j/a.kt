package i.n.a.j

import com.galleza.common.util.Logger2

/** The app's logger under its shrunk name: `d(msg)` = debug log. */
object a {
    @JvmStatic
    fun d(msg: String?) = Logger2.d(msg)
}
