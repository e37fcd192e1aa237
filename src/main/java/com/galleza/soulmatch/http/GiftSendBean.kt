package com.galleza.soulmatch.http

import com.galleza.soulmatch.bean.GiftBean
import com.google.gson.annotations.SerializedName

/** The answer to a sent gift: the gift message [msg] that was delivered. */
class GiftSendBean(val msg: GiftSendMessage)

/** A delivered gift: [giftNum] of gift [giftId] from [senderId] to [receiverId]. */
class GiftSendMessage(
    @SerializedName("gift_id") val giftId: Int,
    @SerializedName("gift_name") val giftName: String,
    @SerializedName("gift_num") val giftNum: Int,
    @SerializedName("sender") val senderId: Int,
    @SerializedName("receiver") val receiverId: Int
) {
    fun toGiftBean(): GiftBean = GiftBean().also {
        it.id = giftId
        it.name = giftName
        it.num = giftNum
    }
}
