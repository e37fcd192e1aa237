package r.r

import rx.Scheduler
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0

/**
 * rx.android.schedulers.AndroidSchedulers under its shrunk name: `a_2.a()` = mainThread(); on it
 * `a()` = createWorker(), and on the worker `b(action)` = schedule(action).
 */
class a_2 private constructor(private val scheduler: Scheduler) {

    fun a() = Worker(scheduler.createWorker())

    class Worker(private val worker: Scheduler.Worker) {
        fun b(action: Action0): Subscription = worker.schedule(action)
    }

    companion object {
        @JvmStatic
        fun a() = a_2(AndroidSchedulers.mainThread())
    }
}
