package com.galleza.soulmatch.link

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.quavatro.meelivevideo.zego.ZegoFactory
import com.quavatro.ingkee.common.plugin.model.UserModel

/**
 * One running voice call with user [taUid]: both users, the call clock, the wallet refresh once a
 * minute while connected, the audio route (speaker, microphone mute) and my voice sent through the voice engine.
 */
class LinkOne2OneModel(taUid: Int) {
    /** The other user, once loaded; [LinkAlertManager.taInfoListener] is told. */
    var taUser: UserModel? = null
        set(value) {
            field = value
            value?.let { LinkAlertManager.taInfoListener?.invoke(it) }
        }

    /** The other user's id (0 until an incoming call links); a new one loads [taUser]. */
    var taUid: Int = 0
        set(value) {
            if (value == field) return
            field = value
            if (value > 0) UserModelRepositoryGlue.of(value).load { wrapper ->
                if (taUid == value) wrapper?.user?.toModel()?.let { taUser = it }
            }
        }

    init {
        this.taUid = taUid
    }
    val myUser: UserModel? get() = UserManager.ins().user

    /** Talking volumes (0..100), posted by the audio engine. */
    val taVolume = MutableLiveData<Int>()
    val myVolume = MutableLiveData<Int>()
    val netUnstable: LiveData<Boolean>? = MutableLiveData(false)
    /** Seconds since the call connected (-1 while it rings). */
    val linkTime = MutableLiveData(-1)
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
            myVolume.value = room.getCaptureSoundLevel().toInt()
            handler.postDelayed(this, 1000L)
        }
    }

    /** The voice calls' engine (ZegoFactory.AUDIO_LIVE). */
    private val room get() = ZegoFactory.getZegoWrapper(ZegoFactory.AUDIO_LIVE).liveRoom

    fun switchSpeaker(on: Boolean) {
        audio.isSpeakerphoneOn = on
        room.enableSpeaker(on)
    }

    fun muteAudio(mute: Boolean) {
        audio.isMicrophoneMute = mute
        room.enableMic(!mute)
    }

    /** The call linked: my voice goes out on my link's push address [mix]. */
    fun startSend(mix: String) {
        room.initSDK(0L, LinkUtils.getZegoAppSign())
        room.startPublishing(mix.substringAfterLast('/').substringBefore('?'), UserManager.ins().uid.toString(), 1)
    }

    /** The call connected: the clock starts. */
    fun startClock() {
        handler.removeCallbacks(tick)
        linkTime.value = 0
        handler.postDelayed(tick, 1000L)
    }

    /** The call ended: the clock stops and the audio route is given back. */
    fun release() {
        handler.removeCallbacks(tick)
        room.stopPublishing()
        audio.isMicrophoneMute = false
        audio.isSpeakerphoneOn = false
    }
}
