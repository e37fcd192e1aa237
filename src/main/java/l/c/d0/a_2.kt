package l.c.d0

import rx.Scheduler
import rx.schedulers.Schedulers

/** RxJava's Schedulers under its shrunk name: `b()` = io(). */
object a_2 {
    @JvmStatic
    fun b(): Scheduler = Schedulers.io()
}
