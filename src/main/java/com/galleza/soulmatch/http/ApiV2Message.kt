package com.galleza.soulmatch.http

import com.galleza.soulmatch.bean.MessageBean
import com.google.gson.JsonObject
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** Which side of [ApiV2MessageFetchParam.versionId] to fetch: newer messages, or older ones. */
enum class MessageFetchType(val value: Int) {
    FORWORD(0),
    BACKWORD(1)
}

/** Messages with [targetId] on the [type] side of [versionId]. */
data class ApiV2MessageFetchParam(
    @SerializedName("target_id") val targetId: Int,
    @SerializedName("version_id") val versionId: Long,
    @SerializedName("fetch_type") val type: Int,
    @SerializedName("contact_type") val contactType: Int
) : ProguardKeep

/** The fetched messages, raw, oldest first. */
class ApiV2MessageFetchBean(
    @SerializedName("dm_error") val errorCode: Int = 0,
    @SerializedName("error_msg") val errorMsg: String? = null,
    @SerializedName("msgs") val msgs: List<JsonObject> = emptyList()
) : ProguardKeep

/** A message of [type] with [content] to [targetId]. */
data class ApiV2MessageSendParam(
    @SerializedName("target_id") val targetId: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("content") val content: Any
) : ProguardKeep

/** The sent message as the server keeps it. */
class ApiV2MessageSendBean(
    @SerializedName("dm_error") val errorCode: Int = 0,
    @SerializedName("error_msg") val errorMsg: String? = null,
    @SerializedName("msg") val msg: MessageBean? = null
) : ProguardKeep

/** Clears the conversation with [targetId]. */
data class ApiV2MessageCleanMsgsParam(
    @SerializedName("target_id") val targetId: Int
) : ProguardKeep

/**
 * The signed-in user's conversations: each peer's [Item.uid], how many of its messages are [Item.unread], whether it
 * is stuck on top ([Item.stick] 1), its last message and the peer.
 */
class ApiV2ConversationsBean(@SerializedName("conversations") val conversations: List<Item> = emptyList()) : ProguardKeep {
    class Item(
        @SerializedName("uid") val uid: Int = 0,
        @SerializedName("unread") val unread: Int = 0,
        @SerializedName("stick") val stick: Int = 0,
        @SerializedName("contact_type") val contactType: Int = 0,
        @SerializedName("last_msg") val lastMsg: MessageBean? = null,
        @SerializedName("user") val user: UserModel? = null
    ) : ProguardKeep
}

/** Sticks the conversation with [targetId] on top (1) or lets it go (0). */
data class ApiV2ConversationStickParam(
    @SerializedName("target_id") val targetId: Int,
    @SerializedName("stick") val stick: Int
) : ProguardKeep

/** The conversation with [targetId], or all of them when it is 0. */
data class ApiV2ConversationParam(@SerializedName("target_id") val targetId: Int = 0) : ProguardKeep
