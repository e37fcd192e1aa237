package com.galleza.soulmatch.family.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** New name, portrait url and description of family [fid]. */
data class ApiChatGroupEditParams(
    @SerializedName("fid") val fid: Int,
    @SerializedName("name") val name: String,
    @SerializedName("portrait") val portrait: String,
    @SerializedName("description") val description: String
) : ProguardKeep
