package com.galleza.soulmatch.track

import lib.common.base.module.track.EventTracker

/** The gender choice page was shown. */
class TrackChooseSexPage {
    fun send() = EventTracker.get(javaClass).track(null, "PAGE_CHOOSE_SEX")
}

/** The profile form was shown for [gender] ("1" male, "2" female). */
class TrackCompleteInfo(private val gender: String) {
    fun send() = EventTracker.get(javaClass).track(null, "PAGE_COMPLETE_INFO gender=$gender")
}

/** The real-person verification page was shown. */
class TrackAuthPage {
    fun send() = EventTracker.get(javaClass).track(null, "PAGE_AUTH")
}
