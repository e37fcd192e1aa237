package com.galleza.soulmatch.link

import android.app.Dialog
import androidx.lifecycle.MutableLiveData
import app.link.call.CallingRequests
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.Logger2
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.link.model.CallReceiveGiftMessage
import com.galleza.soulmatch.link.model.CallingRespCode
import com.galleza.soulmatch.link.model.LinkFeeDeductionMessage
import com.galleza.soulmatch.link.model.LinkMessage
import com.galleza.soulmatch.link.model.LinkMessageDispatcher
import com.galleza.soulmatch.link.model.VideoCallCancelMessage
import com.galleza.soulmatch.link.model.VideoCallConnectMessage
import com.galleza.soulmatch.link.model.VideoCallLinkMessage
import com.galleza.soulmatch.link.model.VideoCallRefuseMessage
import com.galleza.soulmatch.link.model.VideoCallTimeoutMessage
import com.galleza.soulmatch.link.model.VideoEndMessage
import com.galleza.soulmatch.observeResult
import com.quavatro.ingkee.common.plugin.model.UserModel

/**
 * The one-to-one voice call state. A call rings ([startLink] for my own call, [showAlert] for an
 * incoming one; the voice call page opens once mine rings or I answer), connects when the server says so ([onLinked]) and ends ([cancelCall], [endCall],
 * or the other side's refusal, cancel or hang-up, told over the long connection). The other
 * screens ask it before they take the microphone, the camera or the screen.
 */
object LinkAlertManager {
    private enum class State { IDLE, RINGING, LINKED }

    private var state = State.IDLE
    private var alert: Dialog? = null

    val instance: LinkAlertManager get() = this

    /** The running (ringing or connected) call, null when idle. */
    var linkModel: LinkOne2OneModel? = null
        private set

    /** Told once the other user of the running call is loaded. */
    var taInfoListener: ((UserModel) -> Unit)? = null

    /** A call rings or runs; the voice call page closes when this turns false. */
    val running = MutableLiveData(false)

    /** The last gift received during the call; the call screens show it and clear it. */
    val receiveGiftMessage = MutableLiveData<CallReceiveGiftMessage>()

    /** No call rings or runs. The callers ask this under many names before starting a call,
     * recording, using the camera, showing a dialog or logging out. */
    fun isIdle() = state == State.IDLE
    fun canUseCamera() = isIdle()
    fun canLeave() = isIdle()
    fun canShowAlert() = isIdle()
    fun isLinkAvailable() = isIdle()
    fun isLinkEnabled() = isIdle()
    fun checkLinkAvailable() = isIdle()

    /** A call rings or runs: floating messages stay hidden. */
    fun isShowing() = !isIdle()

    /** The call still rings (not connected yet). */
    fun isCalling() = state == State.RINGING

    /** I call user [uid]; the call rings until the other side answers. A call the server turns down ends at once. */
    fun startLink(uid: Int, video: Boolean) {
        if (!isIdle()) return
        Logger2.d("LinkAlertManager startLink uid=$uid video=$video")
        ring(uid)
        observeResult(CallingRequests.startCall(uid, if (video) 1 else 0)) { response ->
            val data = response.data
            if (data?.success != 0) {
                ToastUtils.show(data?.failMsg ?: response.errorMsg ?: "呼叫失败")
                reset()
            } else if (!video) {
                LinkOne2OneActivity.Starter(AppStateComponent.currentActivity() ?: GlobalContext.getAppContext()).start()
            }
        }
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
            .setPositiveButton("接听") { _, _ ->
                CallingRequests.respondCall(CallingRespCode.ACCEPT.ordinal, 0)
                LinkOne2OneActivity.Starter(activity, if (isVoice) 1 else 0).start()
            }
            .setNegativeButton("拒绝") { _, _ ->
                CallingRequests.respondCall(CallingRespCode.REFUSE.ordinal, 0)
                reset()
            }
            .create()
            .also { it.show() }
    }

    /** My voice match's call to [uid] went out: it rings, and the voice page opens over [activity] as a match's. */
    fun ringMatch(uid: Int, activity: android.app.Activity) {
        ring(uid)
        LinkOne2OneActivity.Starter(activity, 1).start()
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

    /** I withdraw my ringing call. */
    fun cancelCall() = stop()

    /** I hang up a connected call. */
    fun endCall() = stop()

    private fun stop() {
        CallingRequests.stopCall(0)
        reset()
    }

    /** The call's messages: its room and the other user, the connection, each minute's fee, its end by the other side. */
    private val onMessage: (LinkMessage) -> Unit = { message ->
        when (message) {
            is VideoCallLinkMessage -> linkModel?.run {
                channelId = message.live
                message.users.firstOrNull { it.uid != UserManager.ins().uid }?.let { taUid = it.uid }
                message.users.firstOrNull { it.uid == UserManager.ins().uid }?.let { startSend(it.mix) }
            }
            is VideoCallConnectMessage -> onLinked()
            is LinkFeeDeductionMessage -> linkModel?.run { walletRefresh.value = (linkTime.value ?: 0) / 60 }
            is VideoCallRefuseMessage, is VideoCallCancelMessage, is VideoCallTimeoutMessage, is VideoEndMessage -> {
                if (message.content.isNotBlank()) ToastUtils.show(message.content)
                reset()
            }
            else -> Unit
        }
    }

    private fun ring(uid: Int) {
        state = State.RINGING
        linkModel = LinkOne2OneModel(uid)
        running.value = true
        LinkMessageDispatcher.register(onMessage)
    }

    private fun dismissAlert() {
        alert?.takeIf { it.isShowing }?.dismiss()
        alert = null
    }

    private fun reset() {
        Logger2.d("LinkAlertManager reset from $state")
        LinkMessageDispatcher.unregister(onMessage)
        dismissAlert()
        linkModel?.release()
        linkModel = null
        taInfoListener = null
        state = State.IDLE
        running.value = false
    }
}
