package com.galleza.soulmatch.bean

import com.google.gson.annotations.SerializedName

/** One like of the signed-in user's card: who liked it, when (epoch ms), and the card's picture and like count. */
class CardLikeBean(
    @SerializedName("card_id")
    val cardId: Int = 0,
    @SerializedName("card_pic")
    val cardPic: String = "",
    @SerializedName("card_like_num")
    val cardLikeNum: Int = 0,
    @SerializedName("timestamp")
    val timestamp: Long = 0,
    @SerializedName("user")
    val user: AccessUser = AccessUser()
)

/** A page of likes and how many there are in all. */
class LikedPage(
    @SerializedName("like_list")
    val likeList: List<CardLikeBean> = emptyList(),
    @SerializedName("total")
    val total: Int = 0
)

/** A liked-list load: whether it succeeded, and its page. */
class LikedData(val isSuccess: Boolean, val data: LikedPage)
