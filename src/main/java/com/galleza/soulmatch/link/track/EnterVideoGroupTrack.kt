package com.galleza.soulmatch.link.track

/** The user [uid] entered the video speed match queue. */
data class EnterVideoGroupTrack(val uid: String)
