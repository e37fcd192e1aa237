/*
 * Rejects an incoming call. It cancels the pending auto-hangup task, sends a refuse response using
 * the same call-type rule as the accept listener, and then closes the activity.
 */
package com.galleza.soulmatch.link

import android.view.View
import android.widget.TextView
import app.link.call.CallingRequests
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.soulmatch.R
import com.galleza.soulmatch.link.model.CallingRespCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RefuseCallClickListener(private val activity: VideoLinkOne2OneActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            // removeCallbacks matches by Runnable identity, so this only cancels the task if
            // autoHangupTaskOf yields the same instance that was posted on this view.
            activity.findViewById<TextView>(R.id.link_hangup)
                .removeCallbacks(VideoLinkOne2OneActivity.autoHangupTaskOf(activity))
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
            // The response is not inspected, and finish runs after this call returns regardless of
            // its outcome.
            CallingRequests.respondCall(CallingRespCode.REFUSE.ordinal, callType)
            activity.finish()
        }
        CoroutineViewBinder.bindToView(job, v)
    }
}
