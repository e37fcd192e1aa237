package com.galleza.soulmatch.track

import lib.common.base.module.track.EventTracker

/** The lucky ball dialog opened offering these users. */
class LuckyBallClick {
    private var uids = emptyList<Int>()

    fun bind(uids: List<Int>) {
        this.uids = uids
    }

    fun send() = EventTracker.get(javaClass).track(null, "LUCKY_BALL_CLICK uids=$uids")
}

/** A lucky ball's voice went to these users. */
class LuckyBallVoiceSend {
    private var uids = emptyList<Int>()

    fun bind(uids: List<Int>) {
        this.uids = uids
    }

    fun send() = EventTracker.get(javaClass).track(null, "LUCKY_BALL_VOICE_SEND uids=$uids")
}
