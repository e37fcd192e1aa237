package com.galleza.soulmatch.http

import com.galleza.soulmatch.bean.GroupChatBean
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep
import com.quavatro.ingkee.common.plugin.model.UserModel

/** A group chat's messages on the [type] side ([MessageFetchType]) of [versionId] (0: the latest). */
data class ApiChatGroupFetchParam(
    @SerializedName("liveid") val liveId: Int,
    @SerializedName("version_id") val versionId: Long,
    @SerializedName("fetch_type") val type: Int
) : ProguardKeep

/** The messages that mention the user, paged like [ApiChatGroupFetchParam]. */
typealias ApiChatGroupFetchRefParam = ApiChatGroupFetchParam

/** A page of group-chat messages. */
class ApiChatGroupMessagesBean(
    var msgs: List<GroupChatBean> = emptyList(),
    @SerializedName("has_more") var more: Int = 0
) : ProguardKeep {
    fun hasMore() = more == 1
}

data class ApiChatGroupKeepAliveHttpParam(@SerializedName("liveid") val liveId: Int) : ProguardKeep

/** Whether the user may not speak in the chat, and the seconds left if so. */
class ApiChatGroupForbidStatusBean(
    @SerializedName("is_forbid") var isForbid: Boolean = false,
    @SerializedName("countdown_timestamp") var countdownTimestamp: Int = -1
) : ProguardKeep

class ApiChatGroupRefCountBean(var count: Int = 0) : ProguardKeep

/** The chat's online users of [gender] after [versionId] (0: the first page). */
data class ApiChatGroupOnlineUsersParam(
    @SerializedName("liveid") val liveId: Int,
    @SerializedName("version_id") val versionId: Long,
    val gender: Int
) : ProguardKeep

class OnlineUserBean(var user: UserModel = UserModel()) : ProguardKeep

class ApiChatGroupOnlineUsersBean(
    var list: List<OnlineUserBean> = emptyList(),
    @SerializedName("version_id") var versionId: Long = 0L,
    @SerializedName("has_more") var more: Int = 0
) : ProguardKeep {
    fun hasMore() = more == 1
}

/** What a sent group-chat message became. */
class ApiChatGroupSendBean(var msg: GroupChatBean? = null) : ProguardKeep
