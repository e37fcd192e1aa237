package com.quavatro.meelivevideo

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Build
import android.view.Surface
import com.quavatro.meelivevideo.device_adapt.AdaptReqCallback
import com.quavatro.meelivevideo.utilities.SDKToolkit
import com.quavatro.meelivevideo.zego.ZegoFactory
import com.quavatro.meelivevideo.zego.ZegoKeeper
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback
import java.io.File

/**
 * The local side of a video call on the Zego engine: camera preview into the app's surface, beauty
 * settings, audio route, and sending the stream to a push address. Events go to the listener set
 * with [setEventListener].
 */
class VideoManager(private val application: Application) {
    private val room = ZegoKeeper.liveRoom()
    private val audio = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var eventListener: VideoEvent.EventListener? = null

    /** The surface the preview draws into. */
    var mGLSurface: Surface? = null
        private set
    private var surfaceWidth = 0
    private var surfaceHeight = 0

    /** The audio record session of the running preview, 0 before it starts. */
    var audioRecordSid = 0
        private set
    var isSending = false
        private set
    /** 1 front, 0 back. */
    private var cameraFacing = 1
    private var frontMirror = true
    private var beautyMode = 0
    private var beautyEnabled = false
    private val beautyParams = mutableMapOf<Int, Float>()
    private val faceReshapeParams = mutableMapOf<Int, Float>()
    private var audioEncodeType = 0
    private var displaySlot = 0
    private var voiceGain = 100
    /** While set, this picture is sent in place of the camera. */
    private var sendPicture: Bitmap? = null

    init {
        room.setZegoLivePublisherCallback(object : IZegoLivePublisherCallback {
            override fun onPublishStateUpdate(stateCode: Int, streamID: String, info: HashMap<String, Any>) {
                isSending = stateCode == 0
                if (isSending) eventListener?.onVideoEvent(VideoEvent.SEND_STARTED)
            }
        })
    }

    /** Asks which settings this device takes; the answer names the device. */
    fun initAdapt(callback: AdaptReqCallback) {
        callback.onAdaptReqSuccess(0, "${Build.MANUFACTURER} ${Build.MODEL}")
    }

    /** 1: voice-call audio mode while in the call, 0: normal. */
    fun setZegoCommunicationMode(mode: Int) {
        audio.mode = if (mode == 1) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
    }

    fun setBeautyMode(mode: Int) {
        beautyMode = mode
    }

    fun enableBeauty(enable: Boolean) {
        beautyEnabled = enable
        filter?.enableBeauty(enable)
    }

    /** Beauty parameter [type] (1 smooth, 2 white, 3 pink, 4 redden) to [ratio] (0..1). */
    fun setParamBeauty(type: Int, ratio: Float) {
        beautyParams[type] = ratio
        filter?.setBeautyParams(0f, beautyParams[1] ?: 0f, beautyParams[2] ?: 0f)
    }

    /** Face reshape [type] (0 thin, 1 enlarge eyes) to [ratio] (0..1). */
    fun setParamFaceReshape(type: Int, ratio: Float) {
        faceReshapeParams[type] = ratio
        filter?.setFaceParams(faceReshapeParams[1] ?: 0f, faceReshapeParams[0] ?: 0f, 0f)
    }

    fun setCameraFacing(facing: Int) {
        cameraFacing = facing
        room.setFrontCam(facing == 1)
    }

    fun getCameraFacing(): Int = cameraFacing

    fun switchCameraFacing() = setCameraFacing(if (cameraFacing == 1) 0 else 1)

    fun setFrontMirror(mirror: Boolean) {
        frontMirror = mirror
    }

    fun setEventListener(listener: VideoEvent.EventListener?) {
        eventListener = listener
    }

    /** [on]: the speaker, otherwise the earpiece (or headset). */
    fun setUseSpeaker(on: Boolean, force: Boolean) {
        room.enableSpeaker(true)
        if (force || audio.isSpeakerphoneOn != on) audio.isSpeakerphoneOn = on
    }

    /** The preview size of the camera [facing] (width, height), or null when there is none. */
    fun getPreviewWH(facing: Int): IntArray? =
        if (facing == 0 || facing == 1) intArrayOf(room.captureWidth, room.captureHeight) else null

    fun initView(surface: Surface, width: Int, height: Int) {
        mGLSurface = surface
        surfaceWidth = width
        surfaceHeight = height
        room.setPreviewView(surface)
    }

    fun setNewSurface(surface: Surface) {
        mGLSurface = surface
        room.setPreviewView(surface)
    }

    fun setNewScWH(width: Int, height: Int) {
        surfaceWidth = width
        surfaceHeight = height
    }

    /** Starts the camera and microphone; [onStarted] runs once they are on. */
    fun startPreview(onStarted: (() -> Unit)?) {
        room.startPreview()
        audioRecordSid = audio.generateAudioSessionId()
        eventListener?.onVideoEvent(VideoEvent.AUDIO_RECORD_STARTED)
        onStarted?.invoke()
    }

    fun stopPreview() {
        room.stopPreview()
    }

    fun setAudioMute(mute: Boolean) {
        room.enableMic(!mute)
    }

    /** Sends the local stream to push address [url]. */
    fun startSend(url: String, audioOnly: Boolean) {
        room.startPublishing(url.substringAfterLast('/').substringBefore('?'), SDKToolkit.uid, if (audioOnly) 1 else 0)
    }

    fun stopSend() {
        room.stopPublishing()
        isSending = false
    }

    fun setAudioEncodeType(type: Int) {
        audioEncodeType = type
    }

    fun KronosSetDisPlaySlot(slot: Int) {
        displaySlot = slot
    }

    /** Microphone gain in percent (100: unchanged). */
    fun setVoiceGain(gain: Int) {
        voiceGain = gain
    }

    /** While [enable], [picture] is sent instead of the camera picture. */
    fun setSendPicture(enable: Boolean, picture: Bitmap?, highlight: Bitmap?) {
        sendPicture = if (enable) picture else null
        filter?.setSendPic(enable, picture?.let { save(it, "send_picture.png") }, highlight?.let { save(it, "send_picture_hl.png") })
    }

    /** The outgoing video's filter: the video engine's (ZegoFactory.AV_LIVE). */
    private val filter get() = ZegoFactory.getZegoWrapper(ZegoFactory.AV_LIVE)?.videoFilter

    /** [bitmap] as a PNG file in the cache, for the filter to load; its path. */
    private fun save(bitmap: Bitmap, name: String): String = File(application.cacheDir, name).also { file ->
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.absolutePath

    fun destroySurfaceView() {
        mGLSurface = null
    }

    /** Ends sending and the preview. */
    fun finalRelease() {
        stopSend()
        stopPreview()
    }

    fun release() {
        eventListener = null
        room.setZegoLivePublisherCallback(null)
    }

    companion object {
        @JvmStatic
        fun startSDKLog() {
            SDKToolkit.logging = true
        }

        @JvmStatic
        fun stopSDKLog() {
            SDKToolkit.logging = false
        }
    }
}
