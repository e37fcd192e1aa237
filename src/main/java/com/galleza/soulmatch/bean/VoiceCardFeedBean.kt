package com.galleza.soulmatch.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A voice card as the feed and the card screen show it: its owner, picture and [status] (a [CardStatus] type). */
class VoiceCardFeedBean(
    @SerializedName("card_id")
    val cardId: Int = 0,
    @SerializedName("uid")
    val uid: Int? = null,
    @SerializedName("nick")
    val nick: String = "",
    @SerializedName("portrait")
    val portrait: String = "",
    @SerializedName("pic")
    val pic: String = "",
    @SerializedName("like_num")
    val likeNum: Int = 0,
    @SerializedName("status")
    val status: Int = CardStatus.NORMAL.type
) : Serializable

enum class CardStatus(val type: Int) {
    NORMAL(0), REVIEW(1), DELETE(2)
}
