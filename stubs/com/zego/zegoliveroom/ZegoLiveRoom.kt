// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom), not served by the registries. It keeps
// the SDK's state and answers as the engine would for a local loopback session: every call
// succeeds and a published stream is up at once (publish state 0, reported on the main thread).
// No camera, encoding, network or rendering.
package com.zego.zegoliveroom

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback

class ZegoLiveRoom {

    /** What the SDK asks of the app before its first use. */
    interface SDKContext {
        fun getSoFullPath(): String?
        fun getLogPath(): String?
        fun getAppContext(): Application
    }

    private val main = Handler(Looper.getMainLooper())
    private var publisherCallback: IZegoLivePublisherCallback? = null

    var publishingStream: String? = null
        private set
    var isPreviewing = false
        private set
    var isMicEnabled = true
        private set
    var isSpeakerEnabled = true
        private set
    var isFrontCam = true
        private set
    /** The capture size (portrait). */
    val captureWidth = 720
    val captureHeight = 1280

    fun initSDK(appID: Long, appSign: ByteArray?): Boolean = true

    fun unInitSDK(): Boolean {
        stopPublishing()
        stopPreview()
        return true
    }

    fun setZegoLivePublisherCallback(callback: IZegoLivePublisherCallback?) {
        publisherCallback = callback
    }

    fun setPreviewView(view: Any?): Boolean = true

    fun startPreview(): Boolean {
        isPreviewing = true
        return true
    }

    fun stopPreview(): Boolean {
        isPreviewing = false
        return true
    }

    fun setFrontCam(front: Boolean): Boolean {
        isFrontCam = front
        return true
    }

    fun enableMic(enable: Boolean): Boolean {
        isMicEnabled = enable
        return true
    }

    /** The level of the captured sound: nothing is captured here, so silence. */
    fun getCaptureSoundLevel(): Float = 0f

    fun enableSpeaker(enable: Boolean): Boolean {
        isSpeakerEnabled = enable
        return true
    }

    fun startPublishing(streamID: String, title: String?, flag: Int): Boolean {
        publishingStream = streamID
        main.post {
            if (publishingStream == streamID) publisherCallback?.onPublishStateUpdate(0, streamID, hashMapOf())
        }
        return true
    }

    fun stopPublishing(): Boolean {
        publishingStream = null
        return true
    }

    companion object {
        var config: String? = null
            private set
        var testEnv = false
            private set
        var sdkContext: SDKContext? = null
            private set

        /** 0: the context is taken. */
        @JvmStatic
        fun setSDKContext(context: SDKContext): Int {
            sdkContext = context
            return 0
        }

        @JvmStatic
        fun setConfig(config: String) {
            this.config = config
        }

        @JvmStatic
        fun setTestEnv(test: Boolean) {
            testEnv = test
        }
    }
}
