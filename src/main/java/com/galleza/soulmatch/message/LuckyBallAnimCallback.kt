/*
 * An SVGA callback that counts repeats down on a shared counter. Once the counter drops below
 * zero, the lucky ball entrance animation is paused and reset to frame 0.
 */
package com.galleza.soulmatch.message

import android.view.View
import com.galleza.soulmatch.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import kotlin.jvm.internal.Ref

private class LuckyBallAnimCallback(
    private val counter: Ref.IntRef,
    private val view: View
) : SVGACallback {
    override fun onFinished() {
    }

    override fun onPause() {
    }

    override fun onRepeat() {
        counter.element -= 1
        // With a starting value of 2, the third repeat stops the animation.
        if (counter.element < 0) {
            view.findViewById<SVGAImageView>(R.id.luckyBallEntrance).pauseAnimation()
            view.findViewById<SVGAImageView>(R.id.luckyBallEntrance).stepToFrame(0, false)
        }
    }

    override fun onStep(frame: Int, percentage: Double) {
    }
}
