/*
 * The layer is a TextView that adds itself to a parent to show. Each update of the time or the
 * canceling state rebuilds its text from the elapsed seconds, the maximum and a hint chosen by
 * canceling.
 */
package com.galleza.soulmatch.recordvoice

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/** The lucky ball's recording prompt over the record area: the seconds recorded, and whether letting go cancels. */
class LuckyBallVoiceGuideLayer(context: Context) : TextView(context) {
    private var maxSeconds = 60
    private var seconds = 0
    private var canceling = false

    init {
        gravity = Gravity.CENTER
    }

    fun setMaxVoiceLength(millis: Long) {
        // Integer division drops part seconds, so 59999 ms gives 59.
        maxSeconds = (millis / 1000).toInt()
    }

    fun setIsCanceling(canceling: Boolean) {
        this.canceling = canceling
        render()
    }

    fun updateRecordTime(seconds: Int) {
        this.seconds = seconds
        render()
    }

    private fun render() {
        // For example, 12 seconds of a 60-second maximum starts the text with "12s/60s ". The text
        // stays empty until the first update.
        text = "${seconds}s/${maxSeconds}s " + if (canceling) "松开手指，取消发送" else "手指上滑，取消发送"
    }

    fun show(parent: ViewGroup, params: ViewGroup.LayoutParams) {
        // Adding happens only when the view has no parent, so showing it twice does nothing the
        // second time.
        if (this.parent == null) parent.addView(this, params)
    }

    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
