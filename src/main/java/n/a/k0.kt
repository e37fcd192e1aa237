package n.a

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/** kotlinx.coroutines' CoroutineScope factory under its shrunk name: `a(context)` = CoroutineScope(context). */
object k0 {
    @JvmStatic
    fun a(context: CoroutineContext) = CoroutineScope(context)
}
