package com.galleza.soulmatch.family.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A new family: its name, portrait url and description. */
data class ApiChatGroupAddParams(
    @SerializedName("name") val name: String,
    @SerializedName("portrait") val portrait: String,
    @SerializedName("description") val description: String
) : ProguardKeep

/** The family just created; its group chat's live id is the family id. */
data class ApiChatGroupAddBean(@SerializedName("liveid") val liveid: Int = 0) : ProguardKeep
