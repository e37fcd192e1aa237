/*
 * Offers a floating-window permission prompt as a bottom dialog that only its two buttons can
 * close. check enqueues it in DialogQueueManager at the given priority unless
 * FloatPermissionHelper.shouldSkip or AppConfigManager.isSwitchOn returns true, and the queue
 * later builds it from an activity and coroutine scope. The dialog sits horizontally centred with
 * a transparent bar and uses the no_anim animation for both showing and hiding. Submit requests
 * the permission and then dismisses; close only dismisses.
 */
package com.galleza.soulmatch

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R
import com.galleza.soulmatch.view.BottomBaseDialog
import common.app.core.DialogQueueItem
import common.app.core.FloatPermissionHelper
import com.galleza.common.util.bindTo
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * @description 提醒开关悬浮窗
 */
class FloatNotificationDialog(fragmentActivity: FragmentActivity) : BottomBaseDialog(fragmentActivity) {

    companion object {
        fun check(priority: Int) {
            if (FloatPermissionHelper.shouldSkip()) return
            if (AppConfigManager.isSwitchOn()) return
            DialogQueueManager.enqueue(DialogQueueItem(priority) {
                // The factory returns a Deferred, so the dialog is constructed only when the queue
                // runs this item.
                activity, scope -> scope.async { FloatNotificationDialog(activity) }
            })
        }
    }

    override fun isTransparentBar(): Boolean {
        return true
    }

    override fun getGravity(): Int {
        return Gravity.CENTER_HORIZONTAL
    }

    override fun createShowAnimation(): Animation {
        return AnimationUtils.loadAnimation(
            context,
            R.anim.no_anim
        )
    }

    override fun createHideAnimation(): Animation {
        return AnimationUtils.loadAnimation(
            context,
            R.anim.no_anim
        )
    }

    /**
     * Outside taps and the back key are both ignored, leaving the buttons as the only way out.
     */
    override fun isTouchOutsideDismissible(): Boolean {
        return false
    }

    override fun isBackCancelable(): Boolean {
        return false
    }

    override fun setupContent(parent: FrameLayout) {
        View.inflate(context, R.layout.dialog_float_notification, parent)

        val btnSubmit = parent.findViewById<TextView>(com.galleza.soulmatch.R.id.setSubmit)
        btnSubmit.setOnClickListener { v ->
            if (ViewClickUtils.isFastClick(v)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // Below API level M neither the permission request nor dismiss runs, so the dialog
                // stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FloatPermissionHelper.requestPermission(requireContext())
                    dismiss()
                }
            }.bindTo(v)
        }

        val btnClose = parent.findViewById<ImageView>(com.galleza.soulmatch.R.id.luckClose)
        btnClose.setOnClickListener { v ->
            if (ViewClickUtils.isFastClick(v)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                dismiss()
            }.bindTo(v)
        }
    }
}
