package lib.common.base.module.track

import android.app.Activity
import com.galleza.common.util.Logger2

/**
 * Records the app's named user events (a page shown, a button clicked) of one kind. The analytics back end is not
 * part of the app, so an event is written to the log.
 */
class EventTracker private constructor(private val kind: String) {

    fun track(activity: Activity?, event: String) {
        Logger2.i("track $kind: $event${activity?.let { " on ${it.javaClass.simpleName}" }.orEmpty()}")
    }

    companion object {
        /** The tracker of the events of [type]. */
        fun get(type: Class<*>): EventTracker = EventTracker(type.simpleName)
    }
}
