package i.b.a.a

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory

/**
 * Booster's ShadowExecutors under its shrunk name: single-thread executors whose thread carries
 * the given name. `g(name)` = newOptimizedSingleThreadExecutor, `i(name)` =
 * newOptimizedSingleThreadScheduledExecutor; also imported as NamedExecutors, whose
 * `newSingleThreadExecutor(factory, prefix)` makes its threads with the factory.
 */
object g_2 {
    @JvmStatic
    fun newSingleThreadExecutor(factory: ThreadFactory, prefix: String): ExecutorService =
        Executors.newSingleThreadExecutor(factory)

    @JvmStatic
    fun g(name: String): ExecutorService = Executors.newSingleThreadExecutor(named(name))

    @JvmStatic
    fun i(name: String): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(named(name))

    private fun named(name: String) = ThreadFactory { Thread(it, name) }
}
