package shared.thread.handler

import android.os.Handler
import android.os.HandlerThread

/** Handlers for timed work off the main thread. */
object TimerHandler {
    /** A handler on a new background thread named [name]. */
    fun create(name: String): Handler = Handler(HandlerThread(name).apply { start() }.looper)
}
