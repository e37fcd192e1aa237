package request

import rx.Subscription

/** A sent HttpRequester request; [cancel] drops it, so its callback is not called. */
class RequestHandle<T>(private val subscription: Subscription) {
    fun cancel() = subscription.unsubscribe()
}
