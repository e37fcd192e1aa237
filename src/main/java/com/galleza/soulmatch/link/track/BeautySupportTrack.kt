package com.galleza.soulmatch.link.track

import lib.common.base.module.track.EventTracker

/** Records the video SDK's answer on whether this device supports beauty effects. */
object BeautySupportTrack {
    fun track(message: String) {
        EventTracker.get(BeautySupportTrack::class.java).track(null, "beauty support: $message")
    }
}
