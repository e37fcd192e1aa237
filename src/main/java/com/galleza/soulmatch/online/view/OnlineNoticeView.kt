/*
 * A notice entry view that inflates its layout, then, unless the current user's gender is 1 or
 * AppConfigManager.isSwitchOn() is true, wires a click that opens the recently-logged-in user list
 * and loads an SVGA icon held on its first frame. setOnlineUnRead drives the unread badge and
 * whether that icon animates. The early exits only skip the click and icon setup, so the badge
 * still updates in those cases.
 */
package com.galleza.soulmatch.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galleza.soulmatch.R
import com.galleza.soulmatch.AppConfigManager
import com.galleza.soulmatch.online.OnlineNoticeClickTrack
import com.galleza.soulmatch.online.RecentlyLoginUserListActivity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.quavatro.ingkee.mechanism.track.Trackers
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser

import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.Logger2
import com.opensource.svgaplayer.SVGAVideoEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OnlineNoticeView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attributeSet, defStyle) {

    init {
        // Inflating before initView is required because initView and setOnlineUnRead look up child
        // views by id inside this layout.
        inflate(context, com.galleza.deep.R.layout.view_online_notice, this)
        initView()
    }

    private fun initView() {
        val pUserInfo = UserModelRepositoryGlue.getInstance().getUserInfo()
        if (pUserInfo?.gender == 1) {
            Logger2.debug("OnlineNoticeView is male")
            return
        }
        if (AppConfigManager.isSwitchOn()) {
            Logger2.debug("OnlineNoticeView is 加白 pkg")
            return
        }
        // The listener is attached only when neither early return above is taken.
        findViewById<View>(R.id.onlineNotice)?.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            // The launch runs on the main dispatcher, so starting the activity and sending the
            // track happen on the UI thread, in that order.
            val job = GlobalScope.launch(Dispatchers.Main) {
                context?.let { context ->
                    RecentlyLoginUserListActivity.Launcher.start(context)
                    Trackers.sendTrackData(OnlineNoticeClickTrack())
                }
            }
            // The job is handed to CoroutineViewBinder together with the clicked view.
            CoroutineViewBinder.bindToView(job, it)
        }
        context?.let {
            // Parsing completes asynchronously, so the icon has no video item until onComplete
            // runs.
            SVGAParser(it).decodeFromAssets("svga/online_user_notice.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    Logger2.info("SystemRewardDialog parse online_user_notice.svga done!")
                    findViewById<SVGAImageView>(R.id.noticeIcon)?.let { noticeView ->
                        noticeView.setVideoItem(videoItem)
                        // Passing false keeps the icon still on its first frame until a positive
                        // unread count starts it.
                        noticeView.stepToPercentage(0.0, false)
                    }
                }

                override fun onError() {
                    Logger2.info("SystemRewardDialog parse message_system_reward_background.svga error!")
                }
            })
        }

    }

    fun setOnlineUnRead(count: Int) {
        // Posting defers the update to the view's message queue, so callers on any thread land on
        // the UI thread.
        post {
            findViewById<TextView>(R.id.unreadNum).apply {
                visibility = if (count > 0) VISIBLE else GONE
                // Counts above 999 are capped, so 1500 shows "999+" while 42 shows "42".
                text = if (count > 999) "999+" else "$count"
            }
            if (count > 0) {
                findViewById<SVGAImageView>(R.id.noticeIcon)?.startAnimation()
            } else {
                // Zero or negative counts hide the badge and rewind the icon to its first frame.
                findViewById<SVGAImageView>(R.id.noticeIcon)?.stepToPercentage(0.0, false)
            }
        }
    }
}
