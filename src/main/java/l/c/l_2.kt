package l.c

import l.c.u.b
import l.c.x.g_2
import l.c.x.h_2
import rx.Observable
import rx.Scheduler
import java.util.concurrent.TimeUnit

/** RxJava 2's Observable under its shrunk name, served by an RxJava 1 Observable. */
class l_2<T> private constructor(override val observable: Observable<T>) : n_2<T> {

    /** subscribeOn */
    fun t(scheduler: Scheduler) = l_2(observable.subscribeOn(scheduler))

    /** observeOn */
    fun m(scheduler: Scheduler) = l_2(observable.observeOn(scheduler))

    /** flatMap */
    fun <R> e(mapper: h_2<in T, out n_2<R>>) = l_2(observable.flatMap { mapper.apply(it).observable })

    /** subscribe(onNext, onError) */
    fun q(onNext: g_2<in T>, onError: g_2<in Throwable>) =
        b(observable.subscribe({ onNext.accept(it) }, { onError.accept(it) }))

    companion object {
        /** just */
        @JvmStatic
        fun <T> l(item: T) = l_2(Observable.just(item))

        /** error */
        @JvmStatic
        fun <T> c(error: Throwable) = l_2(Observable.error<T>(error))

        /** interval */
        @JvmStatic
        fun j(initialDelay: Long, period: Long, unit: TimeUnit) = l_2(Observable.interval(initialDelay, period, unit))
    }
}
