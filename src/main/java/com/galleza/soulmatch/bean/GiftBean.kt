package com.galleza.soulmatch.bean

import com.google.gson.annotations.SerializedName

/** A gift that can be sent: its price in coins ([gold]), its picture, and the count chosen to send ([num]). */
class GiftBean {
    var id: Int = 0
    var name: String = ""
    var gold: Int = 0
    var image: String = ""
    @SerializedName("res_id")
    var giftResId: Int = 0
    @SerializedName("lucky_gold")
    var luckyGold: Int = 0
    @SerializedName("is_lucky")
    var isFromLuckyGift: Boolean = false
    @SerializedName("intimacy")
    var intimacyValue: Float = 0f
    var num: Int = 1
    /** A [GiftType] value. */
    var type: Int = GiftType.NORMAL.value
    /** Where it is sent from (5 a group chat), and the chat's live id when sent in one. */
    @Transient
    var buzId: Int = 0
    @Transient
    var liveId: String = ""
}

/** A gift's kind: a combo gift's repeats add up in one bubble. */
enum class GiftType(val value: Int) {
    NORMAL(0),
    COMBO(1)
}
