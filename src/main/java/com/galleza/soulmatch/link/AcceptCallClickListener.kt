/*
 * Handles the accept button of an incoming one-to-one call. It picks a call type from the
 * activity's match state, sends an accept response through CallingRequests.respondCall, and reacts
 * to the result code. A success code of 0 cancels the pending auto-hangup task, 5 opens the
 * recharge dialog, and any other code shows the server message or a fallback toast. All of this
 * runs in a main-thread coroutine whose job is handed to CoroutineViewBinder together with the
 * clicked view.
 */
package com.galleza.soulmatch.link

import android.view.View
import android.widget.TextView
import app.link.call.CallingRequests
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ToastUtils
import com.galleza.soulmatch.R
import com.galleza.soulmatch.link.model.CallingRespCode
import com.galleza.soulmatch.observeResult
import com.galleza.soulmatch.user.charge.UserChargeDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AcceptCallClickListener(private val activity: VideoLinkOne2OneActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            // Video is checked before voice, so a match for which both checks hold sends 3, and
            // one for which neither holds sends 1.
            val callType = when {
                VideoLinkOne2OneActivity.isVideoCall(
                    VideoLinkOne2OneActivity.fromMatch(
                        activity
                    )
                ) -> 3

                VideoLinkOne2OneActivity.isVoiceCall(
                    VideoLinkOne2OneActivity.fromMatch(
                        activity
                    )
                ) -> 4

                else -> 1
            }
            // Using ordinal ties the code sent to the declaration order of CallingRespCode, so
            // reordering that enum changes the request.
            observeResult(CallingRequests.respondCall(CallingRespCode.ACCEPT.ordinal, callType)) {
                    when {
                        // A failed result is dropped without any feedback to the user.
                        it.isSuccess().not() -> {}
                        it.data?.success == 0 -> {
                            activity.findViewById<TextView>(R.id.link_hangup)
                                .removeCallbacks(VideoLinkOne2OneActivity.autoHangupTaskOf(activity))
                        }

                        it.data?.success == 5 -> {
                            UserChargeDialog(
                                activity,
                                "3",
                                activity::updateWallet,
                                activity::updateWallet
                            ).show()
                            ToastUtils.show("金币不足，请先充值哦")
                        }

                        else -> it.data?.failMsg?.let { msg ->
                            ToastUtils.show(msg)
                        } ?: kotlin.run {
                            ToastUtils.show("接收视频通话邀请失败")
                        }
                    }
                }
        }
        CoroutineViewBinder.bindToView(job, v)
    }
}
