package n.a

import kotlinx.coroutines.Dispatchers

/** kotlinx.coroutines.Dispatchers under its shrunk name: `a()` = Default, `c()` = Main. */
object x0 {
    @JvmStatic
    fun a() = Dispatchers.Default

    @JvmStatic
    fun c() = Dispatchers.Main
}
