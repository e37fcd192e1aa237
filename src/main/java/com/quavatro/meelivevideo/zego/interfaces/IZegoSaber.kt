package com.quavatro.meelivevideo.zego.interfaces

import com.quavatro.meelivevideo.zego.VideoFilterGlTexture2dDemo
import com.zego.zegoliveroom.ZegoLiveRoom

/** One live type's wrapper around the Zego engine, as ZegoFactory hands it out. */
interface IZegoSaber {
    /** The engine this live type runs on. */
    val liveRoom: ZegoLiveRoom

    /** The beauty and send-picture filter of the outgoing video; none for voice. */
    val videoFilter: VideoFilterGlTexture2dDemo?

    fun release()
}
