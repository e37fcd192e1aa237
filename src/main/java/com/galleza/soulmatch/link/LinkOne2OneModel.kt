package com.galleza.soulmatch.link

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.UserManager
import com.quavatro.ingkee.common.plugin.model.UserModel

/**
 * One running voice call with user [taUid]: both users, the call clock, the wallet refresh once a
 * minute while connected, and the audio route (speaker, microphone mute).
 */
class LinkOne2OneModel(var taUid: Int) {
    /** The other user, once the call screen has loaded him; [LinkAlertManager.taInfoListener] is told. */
    var taUser: UserModel? = null
        set(value) {
            field = value
            value?.let { LinkAlertManager.taInfoListener?.invoke(it) }
        }
    val myUser: UserModel? get() = UserManager.ins().user

    /** Talking volumes (0..100), posted by the audio engine. */
    val taVolume = MutableLiveData<Int>()
    val myVolume = MutableLiveData<Int>()
    val netUnstable: LiveData<Boolean>? = MutableLiveData(false)
    /** Seconds since the call connected. */
    val linkTime = MutableLiveData(0)
    /** Posted (the minutes so far) when the server tells a minute's fee was charged. */
    val walletRefresh = MutableLiveData<Int>()
    /** The call's channel, given by the server when the call connects. */
    var channelId: String = ""

    private val audio = GlobalContext.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val seconds = (linkTime.value ?: 0) + 1
            linkTime.value = seconds
            handler.postDelayed(this, 1000L)
        }
    }

    fun switchSpeaker(on: Boolean) {
        audio.isSpeakerphoneOn = on
    }

    fun muteAudio(mute: Boolean) {
        audio.isMicrophoneMute = mute
    }

    /** The call connected: the clock starts. */
    fun startClock() {
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, 1000L)
    }

    /** The call ended: the clock stops and the audio route is given back. */
    fun release() {
        handler.removeCallbacks(tick)
        audio.isMicrophoneMute = false
        audio.isSpeakerphoneOn = false
    }
}
