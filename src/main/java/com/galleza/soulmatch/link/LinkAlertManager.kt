package com.galleza.soulmatch.link

import android.app.Dialog
import androidx.lifecycle.MutableLiveData
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.link.model.CallReceiveGiftMessage
import com.quavatro.ingkee.common.plugin.model.UserModel

/**
 * The one-to-one voice call state. The call screens set it: a call rings ([startLink] for my own
 * call, [showAlert] for an incoming one), connects ([onLinked]) and ends ([cancelCall],
 * [endCall]). The other screens ask it before they take the microphone, the camera or the screen.
 */
object LinkAlertManager {
    private enum class State { IDLE, RINGING, LINKED }

    private var state = State.IDLE
    private var alert: Dialog? = null

    val instance: LinkAlertManager get() = this

    /** The running (ringing or connected) call, null when idle. */
    var linkModel: LinkOne2OneModel? = null
        private set

    /** Told once the other user of the call is loaded. */
    var taInfoListener: ((UserModel) -> Unit)? = null

    /** The last gift received during the call; the call screens show it and clear it. */
    val receiveGiftMessage = MutableLiveData<CallReceiveGiftMessage>()

    /** No call rings or runs. The callers ask this under many names before starting a call,
     * recording, using the camera, showing a dialog or logging out. */
    fun isIdle() = state == State.IDLE
    fun isLinking() = isIdle()
    fun canUseCamera() = isIdle()
    fun canLeave() = isIdle()
    fun canShowAlert() = isIdle()
    fun isAlertShowing() = isIdle()
    fun isLinkAvailable() = isIdle()
    fun isLinkEnabled() = isIdle()
    fun checkLinkAvailable() = isIdle()
    fun isInFaceToFaceCall() = isIdle()
    fun isOnLiveAudio() = isIdle()

    /** A call rings or runs: floating messages stay hidden. */
    fun isShowing() = !isIdle()

    /** The call still rings (not connected yet). */
    fun isCalling() = state == State.RINGING

    /** I call user [uid]; the call rings until the other side answers. */
    fun startLink(uid: Int, video: Boolean) {
        if (!isIdle()) return
        Logger2.d("LinkAlertManager startLink uid=$uid video=$video")
        ring(uid)
    }

    /** An incoming call rings: an alert with answer and refuse is shown on the current screen. */
    fun showAlert(title: String, isVoice: Boolean) {
        if (!isIdle()) return
        ring(0)
        val activity = AppStateComponent.currentActivity() ?: return
        alert = IkAlertDialog.Builder(activity)
            .setTitle(if (isVoice) "语音速配来电" else "语音来电")
            .setMessage(title)
            .setCancelable(false)
            .setPositiveButton("接听") { _, _ -> onLinked() }
            .setNegativeButton("拒绝") { _, _ -> cancelCall() }
            .create()
            .also { it.show() }
    }

    fun showCallAlert(nick: String, isVoice: Boolean) = showAlert(nick, isVoice)

    /** The call connected: the clock starts. */
    fun onLinked() {
        if (state != State.RINGING) return
        state = State.LINKED
        dismissAlert()
        linkModel?.startClock()
    }

    /** The call goes on behind other screens with the audio route the call page had. */
    fun enterFloating(speaker: Boolean, mute: Boolean) {
        linkModel?.switchSpeaker(speaker)
        linkModel?.muteAudio(mute)
    }

    /** A ringing call is withdrawn or refused. */
    fun cancelCall() = reset()

    /** A connected call is hung up. */
    fun endCall() = reset()

    private fun ring(uid: Int) {
        state = State.RINGING
        linkModel = LinkOne2OneModel(uid)
    }

    private fun dismissAlert() {
        alert?.takeIf { it.isShowing }?.dismiss()
        alert = null
    }

    private fun reset() {
        Logger2.d("LinkAlertManager reset from $state")
        dismissAlert()
        linkModel?.release()
        linkModel = null
        state = State.IDLE
    }
}
