package l.c.u

import rx.Subscription

/** RxJava 2's Disposable under its shrunk name, served by an RxJava 1 Subscription. */
class b(private val subscription: Subscription) {
    fun dispose() = subscription.unsubscribe()
}
