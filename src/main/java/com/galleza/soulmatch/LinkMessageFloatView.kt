/*
 * Shows a push alert as a floating card with an avatar, a title and a body. `show` fills the card
 * and starts a 30-second auto-dismiss. A tap dismisses the card and opens the push link. An upward
 * swipe hides it through `MessageFloatViewManager`. The nested `CheckCallStatus` handles a
 * call-status API result: depending on `callType`, it shows a call alert or starts the one-to-one
 * video screen, then marks `MatchManager` as calling.
 */
package com.galleza.soulmatch

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.business.push.passthrough.PushModel
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.MatchManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.link.model.CallingCheckWaitStatusBean
import com.galleza.soulmatch.util.dpToPixels
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.stripLineBreaks
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.galleza.common.util.bindToView
import com.cynorex.network.ApiResponse
import com.galleza.common.util.Logger2
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LinkMessageFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val windowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val layoutParams = WindowManager.LayoutParams()
    private var pushModel: PushModel? = null

    /**
     * One shared instance, so `removeCallbacks` in `show` and `dismiss` can cancel the same
     * pending post.
     */
    private val dismissRunnable = Runnable {
        dismiss()
    }

    init {
        View.inflate(context, R.layout.view_float_msg_notification, this)

        val ivCall = findViewById<ImageView>(R.id.ivCall)
        ivCall.visibility = VISIBLE

        elevation = 10f.dpToPixels()

        setOnClickListener { v ->
            // 忽略过快的重复点击
            if (ViewClickUtils.isFastClick(v)) {
                return@setOnClickListener
            }
            // The card is dismissed before routing, but the link is still readable afterwards
            // because `dismiss` never clears `pushModel`.
            GlobalScope.launch(Dispatchers.Main) {
                dismiss()
                val link = pushModel?.link
                if (!link.isNullOrBlank()) {
                    RouterComponent.openUrl(GlobalContext.getApplication(), pushModel!!.link, true)
                }
            }.bindToView(v)
        }
    }

    /**
     * `pushModel` is stored before the null-alert check, so a tap can still open its link even
     * when nothing is rendered. Cancelling the old callback first means calling `show` again
     * restarts the 30-second window instead of stacking timers.
     */
    fun show(pushModel: PushModel) {
        this.pushModel = pushModel
        removeCallbacks(dismissRunnable)
        // With no alert, the method returns before `postDelayed`, so no auto-dismiss is scheduled.
        val alert = pushModel.alert ?: return

        val ivAvatar = findViewById<SafetySimpleDraweeView>(R.id.ivAvatar)
        ivAvatar.loadAvatar(alert.image, 0, true)

        val tvUserName: TextView = findViewById(R.id.tvUserName)
        tvUserName.text = alert.title.stripLineBreaks()

        val tvMsgContent: TextView = findViewById(R.id.tvMsgContent)
        tvMsgContent.text = alert.body.stripLineBreaks()

        // Auto-dismiss after 30 000 ms; the manager puts this view into its window.
        postDelayed(dismissRunnable, 30_000L)
    }

    /**
     * Any exception from `removeView` is swallowed, so the manager is still told to hide the view.
     * A view with no parent skips the removal entirely.
     */
    fun dismiss() {
        removeCallbacks(dismissRunnable)
        val vgParent = parent as? ViewGroup
        try {
            vgParent?.removeView(this)
        } catch (e: Exception) {
        }
        MessageFloatViewManager.hideLinkView()
    }

    /**
     * The y-coordinate of the last ACTION_DOWN, relative to this view; MOVE events measure against
     * it.
     */
    private var touchStartY: Float = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                // 按下时记录初始位置
                MotionEvent.ACTION_DOWN -> touchStartY = event.y
                // 滑动时，判断是否满足消失条件
                MotionEvent.ACTION_MOVE -> {
                    // For example, a press at y=100 followed by a move to y=70 gives deltaY=30. At
                    // a density of 3, the threshold is 30 px, so this swipe does not trigger yet,
                    // but y=69 would.
                    val deltaY = touchStartY - event.y // 向上滑动为正值
                    val threshold = 10.dpToPixelsInt() // 滑动阈值（像素）
                    if (deltaY > threshold) { // 向上滑动超过阈值
                        // This path hides through the manager directly rather than calling
                        // `dismiss`.
                        MessageFloatViewManager.hideLinkView()
                        return true // 消费事件
                    }
                }
            }
        }
        // Events that are not consumed fall through to the superclass, which keeps tap handling
        // for the click listener.
        return super.onTouchEvent(event)
    }

    /**
     * Callback for a call-status request. A failed response, null data, or `hasCall()` being false
     * all leave the state untouched.
     */
    object CheckCallStatus : (ApiResponse<CallingCheckWaitStatusBean>) -> Unit {
        override fun invoke(result: ApiResponse<CallingCheckWaitStatusBean>) {
            if (!result.success) {
                return
            }

            val bean = result.data() ?: return
            if (bean.hasCall()) {
                Logger2.d("LinkReceiveActivity/checkCallStatus result type=" + bean.callType)
                when (bean.callType) {
                    // Types 0 and 2 share the alert; the second argument is true only for type 2.
                    0, 2 -> {
                        LinkAlertManager.showCallAlert(bean.targetUser.nick ?: "", bean.callType == 2)
                        MatchManager.setCalling(true)
                    }

                    // The last argument maps call types 1, 3 and 4 to 1, 2 and 3. With no current
                    // activity, or one that is finishing or destroyed, this returns before calling
                    // `setCalling`.
                    1, 3, 4 -> { // video
                        val activity = AppStateComponent.currentActivity() ?: return
                        if (activity.isFinishing || activity.isDestroyed) {
                            return
                        }
                        VideoLinkOne2OneActivity.Starter().startChecked(
                            activity,
                            bean.targetUser.id,
                            2,
                            when (bean.callType) {
                                3 -> 2
                                4 -> 3
                                else -> 1
                            }
                        )
                        MatchManager.setCalling(true)
                    }
                }
            }
        }

    }
}
