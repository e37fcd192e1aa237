package l.c.t.b

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers

/** RxAndroid's AndroidSchedulers under its shrunk name: `a()` = mainThread(). */
object a_2 {
    @JvmStatic
    fun a(): Scheduler = AndroidSchedulers.mainThread()
}
