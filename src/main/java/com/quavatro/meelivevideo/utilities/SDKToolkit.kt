package com.quavatro.meelivevideo.utilities

import android.content.Context
import android.util.Log
import com.galleza.common.util.GlobalContext

/** Settings shared by the video SDK: environment, user, audio push, and its log. */
object SDKToolkit {
    /** 1: test servers, 0: production. */
    var krnsEnv = 0
        private set
    var uid = ""
        private set
    /** Audio is pushed even while no video is sent. */
    var forcePushAudio = false
        private set
    /** The SDK log is written (between VideoManager.startSDKLog and stopSDKLog). */
    var logging = false

    @JvmStatic
    fun getApplicationContext(): Context = GlobalContext.getAppContext()

    @JvmStatic
    fun setKrnsEnv(env: Int) {
        krnsEnv = env
    }

    @JvmStatic
    fun setUID(uid: String) {
        this.uid = uid
    }

    @JvmStatic
    fun setForcePushAudio(force: Boolean) {
        forcePushAudio = force
    }

    @JvmStatic
    fun logCallback(message: String) {
        if (logging) Log.i("MeeLiveSDK", message)
    }
}
