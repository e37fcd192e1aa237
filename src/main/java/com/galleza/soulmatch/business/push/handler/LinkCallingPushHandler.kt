/*
 * Reacts to an incoming call push by asking the server whether a call is still waiting, then
 * either shows an alert or opens the one-to-one video screen. handle drops pushes sent by the
 * current user. If the app is in the background it queries the server at once through
 * checkCallStatus2. Otherwise it caches the push, and when ForegroundChecker also reports
 * foreground it may vibrate and show a floating message. In both foreground cases it then defers
 * the query to observeAppState, which runs it on each foreground emission.
 */
package com.galleza.soulmatch.business.push.handler

import android.content.Context
import android.os.Vibrator
import app.link.call.CallingRequests
import com.galleza.soulmatch.GlobalSettingManager
import com.galleza.soulmatch.MessageFloatViewManager
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.business.push.passthrough.PushModel
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.MatchManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.logMessage
import com.galleza.soulmatch.subscribe
import com.app.core.ForegroundChecker
import com.app.core.PushCache
import com.app.core.push.base.handler.PushHandler
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager

class LinkCallingPushHandler : PushHandler("call", arrayOf("video.call")) {

    /**
     * Every path returns true, including the self-sent and background cases, so the push always
     * counts as handled here.
     */
    override fun handle(model: PushModel): Boolean {
        Logger2.d(logMessage("收到连麦推送消息==alert: ${model.alert} link: ${model.link}"))


        //呼叫者是自己
        if (model.sender == UserManager.ins().getUid()) {
            return true
        }

        // 连麦推送在后台, 但可能未结束
        if (!AppStateComponent.isAppForeground()) {
            // In the background no float view is shown and nothing is cached; the server query
            // alone decides what happens.
            checkCallStatus2(model)
            return true
        }

        // The push is cached only after both early returns, so self-sent pushes and background
        // pushes are never saved.
        PushCache.save(model)

        // 连麦推送在前台
        if (ForegroundChecker.isForeground()) {
            // 弹出来浮窗推送
            // 震动
            if (GlobalSettingManager.getInstance().isVibrateEnabled) {
                if (model.sender != UserManager.ins().getUid()) {
                    val vibrator = GlobalContext.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // A single 500 ms vibration, and only while the vibrate setting is on.
                    vibrator.vibrate(500)
                }
            }

            MessageFloatViewManager.showMessage(model)
            observeAppState(model)
        } else {
            // 从通知栏和后台进入前台
            observeAppState(model)
        }
        return true
    }

    // 查询当前呼叫状态，有呼叫时弹出提醒或进入连麦页面
    fun checkCallStatus2(model: PushModel) {
        Logger2.d(logMessage("checkCallStatus():model=$model"))
        // The server is queried with the current user's uid; a failed result, null data or no
        // waiting call ends the check silently.
        CallingRequests.checkWaitStatus(UserManager.ins().getUid()).subscribe { result ->
            if (!result.success) {
                return@subscribe
            }
            val resultDate = result.data
            if (resultDate != null) {
                if (!resultDate.hasCall()) {
                    return@subscribe
                }
                // A callType outside 0 to 4 matches no branch, so nothing is shown and isMatching
                // stays unchanged.
                when (resultDate.callType) {
                    // 弹出连麦提醒
                    0,
                    2 -> {
                        // The title falls back to an empty string when the push has no alert; the
                        // flag is true only for callType 2.
                        LinkAlertManager.showAlert(
                                model.alert?.title ?: "",
                                resultDate.callType == 2
                        )
                        MatchManager.isMatching = true
                    }
                    // 直接进入一对一连麦页面
                    1,
                    3,
                    4 -> {
                        // The screen opens only if a top activity exists and is neither finishing
                        // nor destroyed; otherwise isMatching is left unchanged.
                        AppStateComponent.getTopActivity()?.takeIf {
                            !it.isFinishing && !it.isDestroyed
                        }?.let {
                            VideoLinkOne2OneActivity.Starter()
                                    .startChecked(
                                            it,
                                            resultDate.targetUser.id,
                                            2,
                                            when (resultDate.callType) {
                                                // Maps server call types to the starter's mode, e.g.
                                                // callType 3 becomes 2 and callType 4 becomes 3.
                                                1 -> 1
                                                3 -> 2
                                                4 -> 3
                                                else -> 1
                                            }
                                    )
                            MatchManager.isMatching = true
                        }
                    }
                }
            }
        }
    }

    fun observeAppState(model: PushModel) {
        // An emission of 1 counts as foreground. The check is skipped while the float view's
        // messageType is 2. Each later foreground emission repeats the server query.
        AppStateComponent.getAppStateLiveData().observe { current ->
            val isForeground = current == 1
            if (isForeground && MessageFloatViewManager.messageType != 2) {
                // 检查连麦
                checkCallStatus2(model)
            }
            isForeground
        }
    }
}
