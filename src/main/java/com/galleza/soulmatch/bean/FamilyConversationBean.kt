package com.galleza.soulmatch.bean

import com.galleza.soulmatch.family.http.ApiChatGroupFamilyGroupInfo
import com.google.gson.annotations.SerializedName

/** The message tab's family row: my family's chat [info], listed as a [ConversationContactType.FAMILY] conversation. */
class FamilyConversationBean(
    @SerializedName("contact_type") val contactType: Int = ConversationContactType.FAMILY.value,
    @SerializedName("info") val info: ApiChatGroupFamilyGroupInfo.GroupInfo? = null
)
