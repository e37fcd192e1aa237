// Stand-in for SVGAPlayer (com.opensource.svgaplayer): an ImageView that plays an SVGAVideoEntity's
// frames in a loop and reports steps, repeats, pauses and the end to its callback, as the real
// view does. Nothing is drawn.
package com.opensource.svgaplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.opensource.svgaplayer.utils.SVGARange

open class SVGAImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var videoItem: SVGAVideoEntity? = null
    private var callback: SVGACallback? = null
    private var animator: ValueAnimator? = null
    private var frame = 0

    fun setVideoItem(item: SVGAVideoEntity?) {
        videoItem = item
    }

    fun setCallback(callback: SVGACallback?) {
        this.callback = callback
    }

    fun startAnimation() = startAnimation(null as SVGARange?)

    fun startAnimation(range: SVGARange?) {
        val item = videoItem ?: return
        stopAnimation(false)
        val first = (range?.location ?: 0).coerceIn(0, item.frames - 1)
        val last = (first + (range?.length ?: item.frames) - 1).coerceIn(first, item.frames - 1)
        animator = ValueAnimator.ofInt(first, last).apply {
            interpolator = LinearInterpolator()
            duration = (last - first + 1) * 1000L / item.FPS.coerceAtLeast(1)
            // Loops without end and never ends on its own; the real SVGAImageView plays the number
            // of loops set on the view, then stops and reports onFinished, which this stub reports
            // only from stopAnimation().
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { step(it.animatedValue as Int, item) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationRepeat(animation: Animator) {
                    callback?.onRepeat()
                }
            })
            start()
        }
    }

    fun stepToFrame(frame: Int, andPlay: Boolean) {
        val item = videoItem ?: return
        pauseAnimation()
        step(frame.coerceIn(0, item.frames - 1), item)
        if (andPlay) startAnimation(SVGARange(this.frame, item.frames - this.frame))
    }

    fun stepToPercentage(percentage: Double, andPlay: Boolean) {
        val item = videoItem ?: return
        stepToFrame((item.frames * percentage).toInt(), andPlay)
    }

    fun pauseAnimation() {
        stopAnimation(false)
        callback?.onPause()
    }

    fun stopAnimation() = stopAnimation(true)

    private fun stopAnimation(clear: Boolean) {
        val running = animator
        animator = null
        running?.removeAllListeners()
        running?.removeAllUpdateListeners()
        running?.cancel()
        if (clear && running != null) callback?.onFinished()
    }

    private fun step(frame: Int, item: SVGAVideoEntity) {
        this.frame = frame
        callback?.onStep(frame, (frame + 1).toDouble() / item.frames)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation(false)
    }
}
