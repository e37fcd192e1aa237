package lib.app.core.track

import app.main.core.track.sender.TrackSender

/** Sends a track bean (see [TrackSender]). */
object TrackManager {
    fun track(track: Any) = TrackSender.send(track)
}
