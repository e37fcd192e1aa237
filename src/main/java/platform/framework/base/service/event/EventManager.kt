package platform.framework.base.service.event

import android.os.Handler
import android.os.Looper

/**
 * App-wide events by number (50103: the signed-in user's info was refreshed). [sendEvent] hands each one to the
 * listeners [register]ed for its number, on the main thread.
 */
class EventManager private constructor() {
    fun interface Listener {
        fun onEvent(event: Int, arg1: Int, arg2: Int, obj: Any?)
    }

    private val listeners = HashMap<Int, MutableSet<Listener>>()
    private val main = Handler(Looper.getMainLooper())

    @Synchronized
    fun register(event: Int, listener: Listener) {
        listeners.getOrPut(event) { LinkedHashSet() }.add(listener)
    }

    fun sendEvent(event: Int, arg1: Int, arg2: Int, obj: Any?) {
        val targets = synchronized(this) { listeners[event]?.toList().orEmpty() }
        main.post { targets.forEach { it.onEvent(event, arg1, arg2, obj) } }
    }

    companion object {
        private val instance = EventManager()

        @JvmStatic
        fun getInstance(): EventManager = instance
    }
}
