package com.galleza.soulmatch.track

import lib.common.base.module.track.EventTracker

/** User [uid] was greeted from the public chat's member list. */
class PublicChatTeaseTrack(private val uid: String) {
    fun send() = EventTracker.get(javaClass).track(null, "PUBLIC_CHAT_TEASE uid=$uid")
}
