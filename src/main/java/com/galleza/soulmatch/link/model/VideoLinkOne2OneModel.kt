package com.galleza.soulmatch.link.model

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.link.call.CallingRequests
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.link.service.Link
import com.quavatro.ingkee.common.plugin.model.UserModel
import java.util.concurrent.atomic.AtomicLong

/**
 * The state of one video call with [otherId]: [status] 1 I call, 2 I am called, 3 linked. It
 * rings while the call is not answered, answers it, tells the server when this side leaves, and
 * passes the call's messages to the listener set with [setMessageListener].
 */
class VideoLinkOne2OneModel(activity: Activity, val otherId: Int, var status: Int) {
    private val context = activity.applicationContext
    private val main = Handler(Looper.getMainLooper())
    private var messageListener: ((LinkMessage) -> Unit)? = null
    private val relay: (LinkMessage) -> Unit = { message -> messageListener?.invoke(message) }
    private var ringtone: Ringtone? = null
    private var ringing = false
    private var coverBitmap: Bitmap? = null

    val selfUser: UserModel? get() = UserManager.ins().user

    /** The call's room, display slot and both users' media, known once the call is answered. */
    var live: String? = null
    var slot = 0
    var selfLink: Link? = null
    var otherLink: Link? = null
    /** The audio record session of the local preview, -1 before it starts. */
    var audioSid = -1

    /** When this side started sending, 0 before. */
    val sendStartTime = AtomicLong(0)
    private val quality = MutableLiveData(false)
    /** True while this side's stream has not come up within [SEND_TIMEOUT_MILLIS] of the link. */
    val poorQuality: LiveData<Boolean> = quality
    private val sendTimeout = Runnable { if (sendStartTime.get() <= 0L) quality.value = true }

    @get:JvmName("cameraOn")
    @set:JvmName("cameraOn")
    var isCameraOn = true

    fun isCameraOn() = isCameraOn

    fun setCameraOn(on: Boolean) {
        isCameraOn = on
    }
    var isCameraOpen: Boolean
        get() = isCameraOn
        set(value) {
            isCameraOn = value
        }
    val isCameraClosed: Boolean get() = !isCameraOn
    var isFrontCamera = true

    init {
        LinkMessageDispatcher.register(relay)
    }

    fun setMessageListener(listener: (LinkMessage) -> Unit) {
        messageListener = listener
    }

    fun unregisterMessages() {
        LinkMessageDispatcher.unregister(relay)
        messageListener = null
    }

    fun toggleCamera() {
        isCameraOn = !isCameraOn
    }

    /** The picture sent in place of the camera while it is off: a plain dark 9:16 frame. */
    fun getCoverBitmap(): Bitmap? = coverBitmap?.takeUnless { it.isRecycled }
        ?: Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).also {
            it.eraseColor(Color.DKGRAY)
            coverBitmap = it
        }

    fun getPictureMode(): Bitmap? = getCoverBitmap()

    fun startRinging() {
        ringing = true
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        }
        ringtone?.takeUnless { it.isPlaying }?.play()
    }

    fun stopRinging() {
        ringing = false
        ringtone?.stop()
    }

    /** The app went to the background: the ring is silenced. */
    fun pause() {
        ringtone?.stop()
    }

    /** Back in front: a call still ringing rings again. */
    fun resume() {
        if (ringing) ringtone?.takeUnless { it.isPlaying }?.play()
    }

    /** I answer the call; the link follows as a VideoCallLinkMessage. */
    fun acceptCall() {
        CallingRequests.respondCall(CallingRespCode.ACCEPT.ordinal, 1)
    }

    /** The call was answered: the ring stops and this side's stream must come up in time. */
    fun startLink() {
        stopRinging()
        main.removeCallbacks(sendTimeout)
        main.postDelayed(sendTimeout, SEND_TIMEOUT_MILLIS)
    }

    fun markSendStart() {
        sendStartTime.set(System.currentTimeMillis())
    }

    fun onSendStarted() {
        quality.value = false
    }

    /** This side leaves: a call I am offered is refused, any other is stopped. */
    fun stopLink() {
        main.removeCallbacks(sendTimeout)
        if (status == 2) {
            CallingRequests.respondCall(CallingRespCode.REFUSE.ordinal, 1)
        } else {
            CallingRequests.stopCall(1)
        }
    }

    fun release() {
        stopRinging()
        ringtone = null
        main.removeCallbacks(sendTimeout)
    }

    private companion object {
        const val SEND_TIMEOUT_MILLIS = 10_000L
    }
}
