package com.app.core

import com.galleza.soulmatch.business.push.passthrough.PushModel

/** The last pass-through push received while the app was in front. */
object PushCache {
    var last: PushModel? = null
        private set

    fun save(model: PushModel) {
        last = model
    }
}
