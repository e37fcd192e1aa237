package com.galleza.soulmatch.bean

import com.quavatro.ingkee.base.utils.ProguardKeep

/** One banner: its picture, and the link a tap opens. */
class BannerContent(var id: Int = 0, var image: String = "", var jmp_url: String = "") : ProguardKeep
