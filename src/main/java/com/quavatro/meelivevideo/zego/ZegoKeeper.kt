package com.quavatro.meelivevideo.zego

import com.zego.zegoliveroom.ZegoLiveRoom

/** The video calls' Zego engine (ZegoFactory's AV_LIVE wrapper), set up with the app info given before first use. */
object ZegoKeeper {
    private var appId = 0L
    private var appSign: ByteArray? = null
    private var room: ZegoLiveRoom? = null

    @JvmStatic
    fun setZegoAppInfo(type: Int, appId: Long, appSign: ByteArray?) {
        this.appId = appId
        this.appSign = appSign
    }

    @JvmStatic
    fun setZegoTestEnv(test: Boolean) = ZegoLiveRoom.setTestEnv(test)

    /** The engine, set up on first use. */
    @JvmStatic
    fun liveRoom(): ZegoLiveRoom = room ?: ZegoFactory.getZegoWrapper(ZegoFactory.AV_LIVE).liveRoom.also {
        it.initSDK(appId, appSign)
        room = it
    }

    @JvmStatic
    fun releaseZegoSDK() {
        room = null
        ZegoFactory.releaseInstance()
    }
}
