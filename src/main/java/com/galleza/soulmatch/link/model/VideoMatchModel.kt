/*
 * Runs the voice or video speed-match flow on top of the base match model, which holds the shared
 * matchState, the match and check jobs and the main handler. startMatch marks the state MATCH_ING
 * and, after a one-second delay, asks the server to join matching; stopMatch sets it back to IDLE
 * and asks the server to leave. Socket match messages go to handleMatchMessage, which drops them
 * when idle or in the background and, when the local user is the sender, posts startVideoLink to
 * the main thread. startVideoLink needs microphone and camera permission, places the call, then
 * picks a screen, dialog or toast from the response. checkMatchPremise turns a background premise
 * request into a suspend call, with only one such job running at a time.
 */
package com.galleza.soulmatch.link.model

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.MaleLimitDialogActivity
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.debugTag
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.link.track.EnterVideoGroupTrack
import com.galleza.soulmatch.observeStartCall
import com.galleza.soulmatch.user.charge.UserChargeDialog
import com.galleza.soulmatch.view.MessagePhoneDialog
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2
import lib.base.common.socket.SocketConfig
import lib.base.common.ui.res.resString
import lib.base.common.ui.widget.toast.toast
import com.cynorex.network.ApiResult
import lib.push.client.message.builder.SocketMessage
import app.link.call.CallingRequests
import app.link.call.MatchApi
import app.link.tracking.LinkTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import java.util.concurrent.atomic.AtomicBoolean

/** A video speed match, or with [voice] the voice one (its own requests, calls of type 2 and the voice page). */
class VideoMatchModel(private val voice: Boolean = false) : BaseMatchModel<VideoMatchSucMessage>("c.video.match", VideoMatchSucMessage::class.java) {
    /**
     * Acts only while matching, and sets IDLE before the server call so that socket messages
     * arriving meanwhile are ignored by handleMatchMessage.
     */
    override fun stopMatch() {
        if (matchState().value != MatchState.MATCH_ING) {
            return
        }
        Logger2.log(tag(), "into MatchState.IDLE")
        matchState().value = MatchState.IDLE
        // A start job still inside its one-second delay is cancelled here, so its join request
        // never runs after the stop.
        matchJob()?.cancel()
        // Failure is only logged, so the local state stays IDLE even if the server did not confirm
        // the stop.
        RetrofitManager.exec(MatchApi::class.java, {
            if (voice) stopMatch() else stopVideoMatch()
        }, {
            matchState().value = MatchState.IDLE
            Logger2.log(tag(), "stopMatch success")
        }, error = {
            Logger2.log(tag(), "stopMatch fail")
        })
        super.stopMatch()
    }

    override fun handleMatchMessage(message: VideoMatchSucMessage) {
        if (message.sendUser == null || message.receiveUser == null) {
            Logger2.debug("${tag()} handleMatchMessage sendUser null or receiveUser null ".debugTag)
            return
        }

        // Covers messages that arrive after stopMatch has already run.
        if (matchState().value == MatchState.IDLE) {
            Logger2.debug("${tag()} handleMatchMessage when MatchState.IDLE")
            return
        }
        // While the app is in the background, the link is released and the state reset instead of
        // opening a call screen.
        if (AppStateComponent.isBackground()) {
            releaseLink(true)
            matchState().value = MatchState.IDLE
            return
        }

        val myId = UserManager.ins().uid
        Logger2.debug("${tag()} handleMatchMessage event:sendUser:${message.sendUser!!.id}  me:${message.receiveUser!!.id} ".debugTag)
        // The reset runs before the LinkAlertManager check, so it happens even when the message is
        // then dropped.
        resetLinkState()

        if (!LinkAlertManager.isIdle()) {
            Logger2.debug("${tag()} handleMatchMessage !LinkAlertManager.isIdle() ".debugTag)
            return
        }

        // Only the sender places the call. It is posted to the main handler because startVideoLink
        // touches the current activity and permission dialogs.
        if (message.sendUser!!.id == myId) {
            Logger2.debug("${tag()} handleMatchMessage boy ${message.sendUser!!.id} ".debugTag)
            mainHandler().post { startVideoLink(message.receiveUser!!.id) }
            return
        }
        if (message.receiveUser!!.id == myId) {
            Logger2.debug("${tag()} handleMatchMessage girl ${message.receiveUser!!.id} ".debugTag)
            return
        }
        // Neither user is the local one, so the match is cancelled.
        cancelMatch(false)
        Logger2.debug("${tag()} handleMatchMessage sendUser!!.id == uid && message.receiveUser.id == uid".debugTag)
    }

    fun startVideoLink(uid: Int) {
        val activity = AppStateComponent.currentActivity() ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // If either permission is missing, both are requested with request code 2 and the method
        // returns. Nothing here retries the call after the grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                2
            )
            return
        }

        // Call type is 2 for voice and 3 for video.
        observeStartCall(CallingRequests.startCall(uid, if (voice) 2 else 3)) { response ->
            if (response.code() == 5003) {
                val msg = response.errorMessage
                MaleLimitDialogActivity.Starter(activity, msg).start()
                return@observeStartCall
            }
            if (!response.isSuccess) {
                var msg = response.errorMessage
                // A null or blank server message falls back to the net_tips string.
                if (msg.isNullOrBlank()) {
                    msg = com.galleza.deep.R.string.net_tips.resString
                }
                msg.toast()
                return@observeStartCall
            }
            // The activity may have closed while the request was in flight.
            if (activity.isFinishing || activity.isDestroyed) {
                return@observeStartCall
            }
            val result = response.data()
            // A null result has no success value, so it lands in the else branch with the default
            // failure text.
            when (result?.success) {
                0 -> {
                    // The voice mode rings through LinkAlertManager, and the video mode opens the
                    // one-to-one page.
                    if (voice) LinkAlertManager.ringMatch(uid, activity) else
                    VideoLinkOne2OneActivity.Starter().startChecked(activity, uid, 1, 2)
                }
                4 -> {
                    // Branches 4 and 5 cast the activity to FragmentActivity to host their
                    // dialogs.
                    MessagePhoneDialog(activity as FragmentActivity, 1, uid).show()
                }
                5 -> {
                    "金币不足，请先充值哦".toast()
                    UserChargeDialog(activity as FragmentActivity).show()
                }
                5003 -> {
                    val msg = response.errorMessage
                    MaleLimitDialogActivity.Starter(activity, msg).start()
                }

                else -> {
                    val failMsg = response.data()?.failMsg ?: "发起邀请失败"
                    failMsg.toast()
                }
            }
        }
    }

    override suspend fun checkMatchPremise(): ApiResult<MatchPremiseBean> {
        // Only one premise check runs at a time. A newer call cancels the earlier job, whose caller then gets a
        // failed answer.
        checkJob()?.cancel()
        return suspendCoroutine { continuation ->
            val resumed = AtomicBoolean(false)
            // The flag makes sure the continuation resumes exactly once. If the job is cancelled
            // by a newer call, the completion handler sees a non-null cause and resumes with
            // fail(-1). If the result was already delivered, the handler's compareAndSet fails and
            // it does nothing.
            setCheckJob(GlobalScope.launch {
                val result: ApiResult<MatchPremiseBean> =
                    exec(
                        MatchApi::class.java,
                        { if (voice) doMatchCheck() else doVideoMatchCheck() },
                        this,
                        3,
                        { it != null && it.code() == 0 && !LinkAlertManager.isIdle() && !VideoLinkOne2OneActivity.isRunning() })
                if (resumed.compareAndSet(false, true)) continuation.resume(result)
            }.apply { invokeOnCompletion { if (it != null && resumed.compareAndSet(false, true)) continuation.resume(ApiResult<MatchPremiseBean>().apply { fail(-1) }) } })
        }
    }

    /**
     * Takes the same path as a match message addressed to neither user.
     */
    override fun releaseMatch() {
        cancelMatch(false)
    }

    override fun sendHeartBeat() {
        heartBeatPort().matchHeartBeat()
    }

    /**
     * Builds the heartbeat request with time 0 by default, adds the local user id and sends it on
     * SocketConfig.CHANNEL.
     */
    private fun PortSender.matchHeartBeat(time: Long = 0L) {
        val json = request("c.video.match.heartbeat", time)
        json.put("userid", UserManager.ins().uid)
        send(SocketMessage.create(SocketConfig.CHANNEL, json).build())
    }

    /**
     * With force set, a start runs even while already matching. The old job is cancelled so only
     * one start job is pending.
     */
    override fun startMatch(force: Boolean, afterStartMatch: () -> Unit) {
        if (force || matchState().value == MatchState.IDLE) {
            // The state is set before the delay, so a stopMatch within that second passes its
            // MATCH_ING guard and cancels this job.
            matchState().value = MatchState.MATCH_ING
            matchJob()?.cancel()
            startMatchJob(GlobalScope.launch {
                delay(1000)
                RetrofitManager.exec(MatchApi::class.java, {
                    if (voice) doMatch() else doVideoMatch()
                }, {
                    Logger2.log(tag(), "into MATCH_ING")
                    // On success the state is set to MATCH_ING again, then the caller's callback
                    // runs and the entry is tracked with the user id.
                    matchState().value = MatchState.MATCH_ING
                    afterStartMatch()
                    val uid = UserManager.ins().uid.toString();
                    LinkTracker.track(EnterVideoGroupTrack(uid))
                }, scope = this)
            })
        }
    }
}
