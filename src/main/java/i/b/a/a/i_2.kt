package i.b.a.a

/** Booster's ShadowThread under its shrunk name: a named thread; `c(thread, name)` = setThreadName. */
open class i_2(target: Runnable, name: String) : Thread(target, name) {
    companion object {
        @JvmStatic
        fun c(thread: Thread, name: String): Thread = thread.apply { this.name = name }
    }
}
