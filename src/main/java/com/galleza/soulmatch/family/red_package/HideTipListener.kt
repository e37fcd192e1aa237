/*
 * Ends a tip fade-out for RedPackageCreateDialog by clearing its fading-out flag and making the
 * tip INVISIBLE, which keeps its layout space.
 */
package com.galleza.soulmatch.family.red_package

import android.view.View
import android.view.animation.Animation
import android.widget.TextView

/**
 * 提示消失的动画设置监听
 */
class HideTipListener(
    private val tip: TextView,
    private val dialog: RedPackageCreateDialog
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) = Unit

    override fun onAnimationEnd(animation: Animation?) {
        dialog.tipAnimatingOut = false
        // A showTip call during the fade sets tipVisible again, and the tip then stays shown.
        if (!dialog.tipVisible) {
            tip.visibility = View.INVISIBLE
        }
    }

    override fun onAnimationRepeat(animation: Animation?) = Unit
}
