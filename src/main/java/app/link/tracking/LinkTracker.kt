package app.link.tracking

import lib.common.base.module.track.EventTracker

/** Records the call and match events (a track's fields, as its text) through the app's [EventTracker]. */
object LinkTracker {
    private val tracker = EventTracker.get(LinkTracker::class.java)

    fun track(track: Any) {
        tracker.track(null, track.toString())
    }
}
