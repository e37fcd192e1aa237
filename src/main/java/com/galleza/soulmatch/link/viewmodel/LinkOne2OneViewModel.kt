package com.galleza.soulmatch.link.viewmodel

import androidx.lifecycle.ViewModel
import com.galleza.soulmatch.util.reqViewModelDefaults
import infra.feature.core.api.LinkApiService

/** The call screens' marquee texts, fetched once per screen. Null until they arrive. */
class LinkOne2OneViewModel : ViewModel() {
    /** Run over a voice call. */
    var marqueeContent: CharSequence? = null
        private set

    /** Run over a video call. */
    var videoMarqueeContent: String? = null
        private set

    fun reqCopyWriteContent() {
        reqViewModelDefaults(api = LinkApiService::class.java, onApiReq = {
            getCopyWrite()
        }, successOp = {
            marqueeContent = it.data?.voiceMarquee
            videoMarqueeContent = it.data?.videoMarquee
        })
    }
}
