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
    /** 5: withdrawn by the server; its status mark shows without a retry. */
    @SerializedName("delete_flag")
    var deleteFlag: Int = 0
    /** Whether the list shows the time above it; the adapter sets it. */
    @Transient
    var headerFlag: Boolean = false

    val createTime: Long get() = updateTime

    /** The content, as the holders' tips line reads it. */
    val content_2: IMMessageContent get() = content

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
    @SerializedName("gift_content") var giftContent: GiftSendMessage = GiftSendMessage(0, "", 0, 0, 0),
    @SerializedName("push_jump_content") var pushJumpContent: IMPushJumpContent = IMPushJumpContent(),
    @SerializedName("light_greet_content") var lightGreetContent: IMLightGreetContent = IMLightGreetContent(),
    /** A line under the message (a notice from the server), its words to [highlight] and their [links]. */
    var tips: String = "",
    @SerializedName("tips_img") var tipsImg: String = "",
    var highlight: List<String> = emptyList(),
    var links: List<String> = emptyList(),
    @SerializedName("tips_content") var tipsContent: IMTipsContent = IMTipsContent()
)

class IMTipsContent(var content: String = "", var highlights: List<String> = emptyList())

/** A system message with a picture that opens a page. */
class IMPushJumpContent(
    var pic: String = "",
    var title: String = "",
    @SerializedName("title_highlights") var titleHighlights: List<String> = emptyList(),
    var content: String = "",
    @SerializedName("content_highlights") var contentHighlights: List<String> = emptyList(),
    @SerializedName("jump_text") var jumpText: String = "",
    @SerializedName("jump_text_highlights") var jumpTextHighlights: List<String> = emptyList()
)

/** The match greeting shown between a man and a woman. */
class IMLightGreetContent(
    @SerializedName("male_uid") var maleUid: Int = 0,
    @SerializedName("female_uid") var femaleUid: Int = 0,
    @SerializedName("match_text") var matchText: String = "",
    @SerializedName("match_highlights") var matchHighlights: List<String> = emptyList()
)

class IMTextContent(var content: String = "")

class IMImageContent(var url: String = "", var width: Int = 0, var height: Int = 0)

class IMVoiceContent(var url: String = "", var duration: Int = 0)

/** A sticker found by the emotion search. */
class IMEmotionContent(var id: Int = 0, var url: String = "", var keyword: String = "")
