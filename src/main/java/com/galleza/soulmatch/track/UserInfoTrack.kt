package com.galleza.soulmatch.track

import lib.common.base.module.track.EventTracker

/** Someone else's profile, user [uid], was opened. */
class UserInfoTrack(private val uid: String) {
    fun send() = EventTracker.get(javaClass).track(null, "PAGE_USER_INFO uid=$uid")
}
