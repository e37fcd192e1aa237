package com.galleza.soulmatch.link.bean

import com.google.gson.annotations.SerializedName

/** The marquee texts the call screens run over the call: one for voice calls, one for video calls. */
class LinkCopyWriteBean(
    @SerializedName("voice_marquee") val voiceMarquee: String? = null,
    @SerializedName("video_marquee") val videoMarquee: String? = null
)
