// Stand-in: the LinkedME deferred deep-link SDK (a vendor SDK that can't be had). It only keeps the flag the app
// sets: whether links are handled at once (on the current screen) or held back.
package com.microquation.linkedme.android

class LinkedME private constructor() {
    @Volatile
    var isImmediate = false
        private set

    fun setImmediate(immediate: Boolean): LinkedME = apply { isImmediate = immediate }

    companion object {
        private val instance = LinkedME()

        @JvmStatic
        fun getInstance(): LinkedME = instance
    }
}
