package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A post to publish: its text and uploaded media, images ([type] 1) or one video with its cover ([type] 2). */
data class ApiTimelinePublishParam(
    @SerializedName("text") val text: String,
    @SerializedName("type") val type: Int,
    @SerializedName("images") val images: List<String> = emptyList(),
    @SerializedName("video") val video: String = "",
    @SerializedName("cover") val cover: String = "",
    @SerializedName("duration") val duration: Int = 0
) : ProguardKeep
