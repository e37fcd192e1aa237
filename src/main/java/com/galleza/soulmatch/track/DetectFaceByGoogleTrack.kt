package com.galleza.soulmatch.track

import lib.common.base.module.track.EventTracker

/** A face check by the platform face detector ran on a picture of kind [which] and found a face or not. */
object DetectFaceByGoogleTrack {
    fun track(which: Int, success: Boolean) =
        EventTracker.get(javaClass).track(null, "DETECT_FACE_BY_GOOGLE which=$which success=$success")
}
