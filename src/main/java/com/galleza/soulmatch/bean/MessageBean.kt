package com.galleza.soulmatch.bean

import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.GiftSendMessage
import com.google.gson.annotations.SerializedName

/**
 * One message of a one-to-one conversation as the server keeps it: [versionId] orders the fetches, [sortKey] the
 * list; [type] is a [MessageType] value and [content] holds the part that type uses.
 */
class MessageBean {
    @SerializedName("msg_id")
    var msgId: Int = 0
    @SerializedName("version_id")
    var versionId: Long = 0
    @SerializedName("sort_key")
    var sortKey: Long = 0
    @SerializedName("update_time")
    var updateTime: Long = 0
    var type: Int = 0
    var sender: Int = 0
    var receiver: Int = 0
    @SerializedName("is_del")
    var isDel: Boolean = false
    var read: Int = 0
    /** A [MessageStatus] ordinal: sent, or only kept here after a failed send. */
    @SerializedName("message_status")
    var messageStatus: Int = MessageStatus.SENT.ordinal
    var content: IMMessageContent = IMMessageContent()

    /** Whether the signed-in user sent it. */
    val isSender: Boolean get() = sender == UserManager.ins().uid

    fun hasRead() = isSender || read == 1
}

/** A message's content: the part its type names is set. */
class IMMessageContent(
    @SerializedName("text_content") var textContent: IMTextContent? = null,
    @SerializedName("image_content") var imageContent: IMImageContent? = null,
    @SerializedName("voice_content") var voiceContent: IMVoiceContent? = null,
    @SerializedName("emotion_content") var emotionContent: IMEmotionContent? = null,
    @SerializedName("gift_content") var giftContent: GiftSendMessage = GiftSendMessage(0, "", 0, 0, 0)
)

class IMTextContent(var content: String = "")

class IMImageContent(var url: String = "", var width: Int = 0, var height: Int = 0)

class IMVoiceContent(var url: String = "", var duration: Int = 0)

/** A sticker found by the emotion search. */
class IMEmotionContent(var id: Int = 0, var url: String = "", var keyword: String = "")
