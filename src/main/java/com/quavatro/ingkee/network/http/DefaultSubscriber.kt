package com.quavatro.ingkee.network.http

import com.galleza.common.util.Logger2
import rx.Subscriber

/** Subscribes to a request whose answer the chain before it handles; an error is logged with [message]. */
open class DefaultSubscriber<T>(private val message: String) : Subscriber<T>() {
    override fun onNext(t: T) {}

    override fun onCompleted() {}

    override fun onError(e: Throwable) {
        Logger2.e("$message $e")
    }
}
