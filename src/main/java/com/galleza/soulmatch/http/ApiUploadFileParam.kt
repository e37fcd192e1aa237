package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A file to upload: its name, kind ("image", "video"...) and content in Base64. */
data class ApiUploadFileParam(
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String,
    @SerializedName("content") val content: String
) : ProguardKeep

/** Where an uploaded file can be fetched. */
data class ApiUploadFileBean(
    @SerializedName("url") val url: String? = null
) : ProguardKeep
