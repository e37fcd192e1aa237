package l.c.x

/** RxJava 2's Function under its shrunk name. */
fun interface h_2<T, R> {
    fun apply(t: T): R
}
