package com.quavatro.meelivevideo.zego.interfaces

import com.zego.zegoliveroom.ZegoLiveRoom

/** One live type's wrapper around the Zego engine, as ZegoFactory hands it out. */
interface IZegoSaber {
    /** The engine this live type runs on. */
    val liveRoom: ZegoLiveRoom

    fun release()
}
