package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName

/** The answer to a card like: whether the card's owner likes one of the liker's cards too, and whether the heartbeat of that has played. */
class LikeCardBean(
    @SerializedName("is_like_each")
    val isLikeEach: Boolean = false,
    @SerializedName("is_heart_beat_played")
    val isHeartBeatPlayed: Boolean = false
)
