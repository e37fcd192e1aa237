package com.galleza.soulmatch.bean

import com.galleza.soulmatch.GiftResourceManager
import com.galleza.soulmatch.util.getGson
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.common.plugin.model.UserModel

/** The kinds of group-chat message, as [GroupChatBean.type] carries them. */
enum class GroupChatMessageType(val value: Int) {
    TEXT(1),
    IMAGE(2),
    EMOTION(3),
    GIFT(4),
    LUCK_GIFT(5),
    RED_PACK(6)
}

/** One group-chat message: [content] is the JSON of its [GroupChatContent]. */
class GroupChatBean {
    @SerializedName("msgid")
    var msgId: Long = 0L
    var type: Int = 0

    @SerializedName("send_user")
    var sendUser: UserModel = UserModel()

    @SerializedName("receive_user")
    var receiverUser: UserModel? = null
    var content: String = ""
    var time: Long = 0L

    /** Set on the messages listed in the "@ me" sheet. */
    @Transient
    var headerFlag: Boolean = false

    /** The parsed [content]; a change to it is kept by writing its JSON back to [content]. */
    val typedContent: GroupChatContent
        get() = runCatching { getGson().fromJson(content, GroupChatContent::class.java) }.getOrNull()
            ?: GroupChatContent()

    fun senderId(): Int = sendUser.id

    fun receiverId(): Int = receiverUser?.id ?: 0

    fun isText() = type == GroupChatMessageType.TEXT.value

    fun isImage() = type == GroupChatMessageType.IMAGE.value

    fun isEmotion() = type == GroupChatMessageType.EMOTION.value

    fun isGift() = type == GroupChatMessageType.GIFT.value

    fun isLuckGift() = type == GroupChatMessageType.LUCK_GIFT.value

    fun isRedPack() = type == GroupChatMessageType.RED_PACK.value
}

/** What a group-chat message holds, by kind; [atUsers] are the users a text mentions. */
class GroupChatContent(
    var text: String? = null,
    @SerializedName("at_users")
    var atUsers: List<Int>? = null,
    @SerializedName("image")
    var imageContent: GroupChatImageContent = GroupChatImageContent(),
    @SerializedName("emotion")
    var emotionContent: IMEmotionContent? = null,
    @SerializedName("redpack_content")
    var redPackContent: GroupChatRedPackContent? = null,
    @SerializedName("gift_content")
    var giftContent: GroupChatGiftContent = GroupChatGiftContent()
)

/**
 * A gift sent in a group chat: [giftNum] of gift [giftId]; a combo gift ([type] [GiftType.COMBO]) repeated under one
 * [comboCode] counts up in [seq].
 */
class GroupChatGiftContent(
    @SerializedName("gift_id") var giftId: Int = 0,
    @SerializedName("gift_name") var giftName: String = "",
    @SerializedName("gift_num") var giftNum: Int = 1,
    @SerializedName("res_id") var resId: Int = 0,
    var type: Int = GiftType.NORMAL.value,
    @SerializedName("combo_code") var comboCode: String = "",
    var seq: Int = 0
) {
    fun toGiftBean(): GiftBean = GiftBean().also {
        it.id = giftId
        it.name = giftName
        it.num = giftNum
        it.giftResId = resId
        it.type = type
        GiftResourceManager.gifts.firstOrNull { gift -> gift.id == giftId }?.let { gift ->
            it.gold = gift.gold
            it.image = gift.image
        }
    }
}

class GroupChatImageContent(var url: String = "", @Transient var localUrl: String = "")

/**
 * A red packet: [golds] shared among [num] draws, with its greeting [content]. The server fills in, for the asking
 * user, [earnGolds] (what they drew), [status] and its text.
 */
class GroupChatRedPackContent(
    var content: String = "",
    var golds: Int = 0,
    var num: Int = 0,
    @SerializedName("earn_golds")
    var earnGolds: Int = 0,
    var title: String = "",
    /** 0 can be drawn, 1 drawn by this user, 2 past due, 3 all drawn. */
    var status: Int = 0,
    @SerializedName("status_content")
    var statusContent: String = ""
) {
    fun canGet() = status == 0

    fun hasGet() = status == 1

    fun isPastDue() = status == 2

    fun isEmpty() = status == 3
}
