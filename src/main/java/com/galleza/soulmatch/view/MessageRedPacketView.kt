/*
 * Plays a queue of drop-in animations on one image. Each item sets the picture, then the image
 * slides to mid-screen, grows, shrinks and slides down to the bottom. setPlayTime and
 * setPlayAnimate add items to the queue. If nothing is running, they show the image and call
 * playNextAnimation. That method pops one item and, when its animator set ends, calls itself again
 * until the queue is empty, then hides the image. The playing flag stops a second chain from
 * starting while one is running.
 */
package com.galleza.soulmatch.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.galleza.soulmatch.R
import com.quavatro.ingkee.base.utils.ProguardKeep
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.galleza.common.util.ScreenUtil

class MessageRedPacketView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Pending items in first-in, first-out order; the head is removed just before it plays.
     */
    private val animateQueue = mutableListOf<PlayAnimate>()

    /**
     * True from the first playNextAnimation until an animation ends with an empty queue; while it
     * is true, new items only join the queue.
     */
    private var playing = false
    /**
     * resType 0 shows the drawable resId, 1 loads resStr as an image URI, and any other value
     * keeps whatever picture was shown before.
     */
    class PlayAnimate(
        val resType: Int = 0,
        val resId: Int = com.galleza.deep.R.mipmap.icon_red_packet,
        val resStr: String = ""
    ) : ProguardKeep

    init {
        inflate(getContext(), com.galleza.deep.R.layout.dialog_gift_anim, this)
        // Hidden until something is queued, so the idle view draws nothing.
        findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage).visibility = View.INVISIBLE
    }

    private fun playNextAnimation() {
        if (animateQueue.isEmpty()) {
            return
        }
        val playAnimate = animateQueue.removeAt(0)
        when (playAnimate.resType) {
            0 -> findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage).setImageResource(playAnimate.resId)
            1 -> findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage).setImageURI(playAnimate.resStr)
            else -> {}// Do nothing.
        }
        playing = true
        // Starts at the scale the grow animators begin from, so there is no jump when they start
        // at 300 ms.
        findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage).scaleX = 0.7f
        findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage).scaleY = 0.7f
        val screenHeight = ScreenUtil.getScreenHeight(context).toFloat()
        // With a 2000 px screen the image moves from 0 to 1000 px in the first 300 ms, and the
        // exit slide later takes it from 1000 to 2000 px.
        val inOut = ObjectAnimator.ofFloat(findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage), "translationY", 0f, screenHeight / 2)
        inOut.duration = 300
        val inScaleX = ObjectAnimator.ofFloat(findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage), "scaleX", 0.7f, 1.0f)
        inScaleX.duration = 600
        val inScaleY = ObjectAnimator.ofFloat(findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage), "scaleY", 0.7f, 1.0f)
        inScaleY.duration = 600
        val outScaleX = ObjectAnimator.ofFloat(findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage), "scaleX", 1.0f, 0.7f)
        outScaleX.duration = 600
        val outScaleY = ObjectAnimator.ofFloat(findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage), "scaleY", 1.0f, 0.7f)
        outScaleY.duration = 600
        val outInOut = ObjectAnimator.ofFloat(findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage), "translationY", screenHeight / 2, screenHeight)
        outInOut.duration = 300
        // Timeline from the start of the set: drop 0 to 300 ms, grow 300 to 900, shrink 900 to
        // 1500, exit slide 1500 to 1800, so each item takes about 1.8 s.
        val set = AnimatorSet()
        set.play(inOut)
        set.play(inScaleX).with(inScaleY).after(300L)
        set.play(outScaleX).with(outScaleY).after(900L)
        set.play(outInOut).after(1500L)
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                // Chains straight into the next item, keeping playing true and the image visible;
                // only an empty queue ends the run.
                if (!animateQueue.isEmpty()) {
                    playNextAnimation()
                } else {
                    playing = false
                    findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage).visibility = View.INVISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        set.start()
    }

    fun setPlayTime(time: Int) {
        // Zero or negative counts queue nothing and start nothing.
        if (time <= 0) {
            return
        }
        // Each of the time entries shows the default icon_red_packet drawable, so setPlayTime(3)
        // plays it three times in a row.
        val list = mutableListOf<PlayAnimate>()
        for (index in 0 until time) {
            list.add(PlayAnimate(0, com.galleza.deep.R.mipmap.icon_red_packet))
        }
        animateQueue.addAll(list)
        if (!playing) {
            findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage).visibility = View.VISIBLE
            playNextAnimation()
        }
    }

    fun setPlayAnimate(resStr: String) {
        // Queued as a URI item; the resId passed here is ignored because resType is 1.
        animateQueue.add(PlayAnimate(1, com.galleza.deep.R.mipmap.icon_red_packet, resStr))
        if (!playing) {
            findViewById<SafetySimpleDraweeView>(R.id.giftAnimImage).visibility = View.VISIBLE
            playNextAnimation()
        }
    }
}
