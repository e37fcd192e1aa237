package com.galleza.soulmatch.link.model

import android.os.Handler
import android.os.Looper

/**
 * Hands the messages of a one-to-one call, as the long connection receives them, to the call
 * screens that listen; always on the main thread.
 */
object LinkMessageDispatcher {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<(LinkMessage) -> Unit>()

    fun register(listener: (LinkMessage) -> Unit) {
        listeners += listener
    }

    fun unregister(listener: (LinkMessage) -> Unit) {
        listeners -= listener
    }

    fun dispatch(message: LinkMessage) {
        main.post { listeners.toList().forEach { it(message) } }
    }
}
