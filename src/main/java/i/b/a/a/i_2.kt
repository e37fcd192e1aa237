package i.b.a.a

/**
 * Booster's ShadowThread under its shrunk name (also imported as NamedThread): a named thread; the prefix names
 * its creator; `c(thread, name)` = setThreadName.
 */
open class i_2(target: Runnable, name: String) : Thread(target, name) {
    constructor(target: Runnable, name: String, prefix: String) : this(target, name)

    companion object {
        @JvmStatic
        fun c(thread: Thread, name: String): Thread = thread.apply { this.name = name }
    }
}
