package com.app.core.push.base.handler

import com.galleza.soulmatch.business.push.passthrough.PushModel

/** Handles the pass-through pushes of [type] whose `busi_type` is one of [subTypes]; [PushDispatcher] hands them on. */
abstract class PushHandler(val type: String, val subTypes: Array<String>) {
    fun accepts(model: PushModel) = model.type == type && model.busi_type in subTypes

    /** True when the push was taken. */
    abstract fun handle(model: PushModel): Boolean
}
