package com.galleza.soulmatch.voice.component

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galleza.common.util.GlobalContext

/**
 * Whether a wired headset is plugged in, for the calls: while one is, sound goes to it and the speaker stays off
 * ("locked"). Read from AudioManager when first asked, then kept up to date by the headset-plug broadcast.
 * Used on the main thread.
 */
object MeetLiveComponent {
    private val headset = MutableLiveData<Boolean>()
    private var listening = false

    val speakerLocked: LiveData<Boolean>
        get() = headsetLiveData()

    fun headsetLiveData(): LiveData<Boolean> {
        listen()
        return headset
    }

    fun isHeadsetOn(): Boolean = headsetLiveData().value == true

    fun isSpeakerLocked(): Boolean = isHeadsetOn()

    private fun listen() {
        if (listening) return
        listening = true
        val context = GlobalContext.getAppContext()
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        headset.value = audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
        }
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                headset.value = intent.getIntExtra("state", 0) == 1
            }
        }, IntentFilter(AudioManager.ACTION_HEADSET_PLUG))
    }
}
