/*
 * Draws one white ring that grows from 70% to 100% of half the view's smaller side and fades out,
 * once a second, until stopped. The animator's update listener stores its value in progress and
 * redraws. onDraw draws only while the animator is started, so stopWave and detaching leave the
 * view blank.
 */
package com.galleza.soulmatch.link.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The ring that spreads around a talking user's avatar on the voice call page: waves while [startWave], still after [stopWave]. */
class TalkingWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.WHITE
    }
    private var progress = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    fun startWave() {
        if (!animator.isStarted) animator.start()
    }

    fun stopWave() {
        animator.cancel()
        progress = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // cancel leaves the animator not started, so after stopWave or detaching nothing is drawn.
        if (!animator.isStarted) return
        val max = minOf(width, height) / 2f
        paint.alpha = ((1 - progress) * 255).toInt()
        // In a 200x100 view max is 50. At progress 0.5 the radius is 50 * 0.85 = 42.5 and the
        // alpha is 127.
        canvas.drawCircle(width / 2f, height / 2f, max * (0.7f + 0.3f * progress), paint)
    }
}
