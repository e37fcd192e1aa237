package com.app.core.push.base.handler

import com.galleza.soulmatch.business.push.passthrough.PushModel
import com.google.gson.Gson
import lib.base.common.task.ConnTask
import org.json.JSONObject

/** Hands each pass-through push to the registered [PushHandler] of its type. */
object PushDispatcher {
    private val handlers = mutableListOf<PushHandler>()

    fun register(handler: PushHandler) {
        handlers.removeAll { it.javaClass == handler.javaClass }
        handlers += handler
    }

    /** True when a handler took [model]. */
    fun dispatch(model: PushModel): Boolean = handlers.firstOrNull { it.accepts(model) }?.handle(model) ?: false

    /** The pushes the long connection carries (`{"tp":"push", ..the push model's fields}`), until released. */
    fun observeConnection(): ConnTask = object : ConnTask("push") {
        override fun handle(message: JSONObject) {
            dispatch(Gson().fromJson(message.toString(), PushModel::class.java))
        }
    }
}
