package n.a

import kotlinx.coroutines.SupervisorJob

/** kotlinx.coroutines' SupervisorJob factory under its shrunk name: `b()` = SupervisorJob(). */
object s2 {
    @JvmStatic
    fun b() = SupervisorJob()
}
