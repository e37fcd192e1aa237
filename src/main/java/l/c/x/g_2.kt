package l.c.x

/** RxJava 2's Consumer under its shrunk name. */
fun interface g_2<T> {
    fun accept(t: T)
}
