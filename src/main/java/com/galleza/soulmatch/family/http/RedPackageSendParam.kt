package com.galleza.soulmatch.family.http

import com.galleza.soulmatch.bean.GroupChatContent
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A message sent to the group chat [groupId] (its live id): a red packet, a text, an emotion... */
data class RedPackageSendParam(
    @SerializedName("liveid") val groupId: Int,
    val content: GroupChatContent
) : ProguardKeep
