package com.quavatro.ingkee.mechanism.track

import app.main.core.track.sender.TrackSender

/** Sends a track bean (the analytics log of [TrackSender]). */
object Trackers {
    fun sendTrackData(track: Any) = TrackSender.send(track)
}
