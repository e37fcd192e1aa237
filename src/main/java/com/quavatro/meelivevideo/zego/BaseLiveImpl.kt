package com.quavatro.meelivevideo.zego

import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber
import com.zego.zegoliveroom.ZegoLiveRoom

/** A live type's own engine; [release] takes it down. */
open class BaseLiveImpl : IZegoSaber {
    override val liveRoom = ZegoLiveRoom()
    override val videoFilter: VideoFilterGlTexture2dDemo? = null

    override fun release() {
        liveRoom.unInitSDK()
    }
}

/** The engine of voice calls (ZegoFactory.AUDIO_LIVE). */
class AudioLiveImpl : BaseLiveImpl()

/** The engine of video calls (ZegoFactory.AV_LIVE). */
class AVLiveImpl : BaseLiveImpl() {
    override val videoFilter = VideoFilterGlTexture2dDemo().also { it.setZegoLiveRoom(liveRoom) }
}
