/*
 * Shows a floating notice for an incoming message described by a PushModel: show fills the avatar,
 * title and body from its alert and schedules removal after 3000 ms. A tap dismisses the notice
 * and opens the model's link. The pushModel field and the shared dismissRunnable tie show, the
 * click handler and dismiss together.
 */
package com.galleza.soulmatch

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.business.push.passthrough.PushModel
import com.galleza.soulmatch.util.dpToPixels
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.stripLineBreaks
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.bind

class IMMessageFloatView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var pushModel: PushModel? = null

    /**
     * One shared instance, so that removeCallbacks in show and dismiss can cancel the pending
     * timer.
     */
    private val dismissRunnable = Runnable { dismiss() }

    init {
        inflate(context, R.layout.view_float_msg_notification, this)
        elevation = 10f.dpToPixels()
        setOnClickListener {
            if(ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                dismiss()
                // Opens the link only when it is not blank, with track_from=float_push appended
                // for tracking.
                pushModel?.link?.takeIf { !it.isBlank() }?.let {
                    RouterComponent.openLink(GlobalContext.getApplication(), "${pushModel!!.link}&track_from=float_push",
                            true)
                }
            }.bind(it)
        }
    }

    fun show(pushModel: PushModel) {
        this.pushModel = pushModel
        // Cancels any earlier timer, so a message that replaces the current one gets its full 3000
        // ms before removal.
        removeCallbacks(dismissRunnable)
        pushModel.alert?.also { alert ->
            findViewById<SafetySimpleDraweeView>(R.id.ivAvatar).loadAvatar(
                    alert.image, 0, true
            )
            findViewById<TextView>(R.id.tvUserName).text = alert.title.stripLineBreaks()
            findViewById<TextView>(R.id.tvMsgContent).text = alert.body.stripLineBreaks()

            postDelayed(dismissRunnable, 3000)
        }
    }

    private fun dismiss() {
        // Cancels the timer first, so a tap before the timeout does not lead to a second dismiss
        // later.
        removeCallbacks(dismissRunnable)
        (parent as? ViewGroup)?.removeView(this@IMMessageFloatView)
        MessageFloatViewManager.hideIMView()
    }
}
