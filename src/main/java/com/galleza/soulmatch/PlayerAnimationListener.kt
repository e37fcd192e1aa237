/*
 * Keeps the holder's anim view visible only while a Fresco animated drawable plays. When the
 * animation stops, it hides the view and redraws the like state from the holder's current item,
 * and it ignores frame, repeat and reset events.
 */
package com.galleza.soulmatch

import android.view.View
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.fresco.animation.drawable.AnimationListener
import com.galleza.soulmatch.TimelineFragment.TimelineAdapter.FallsHolder

class PlayerAnimationListener(private val holder: FallsHolder) : AnimationListener {
    override fun onAnimationStart(drawable: AnimatedDrawable2) {
        holder.anim.visibility = View.VISIBLE
    }

    override fun onAnimationStop(drawable: AnimatedDrawable2) {
        holder.anim.visibility = View.GONE
        holder.updateLike(holder.item().post)
    }

    override fun onAnimationFrame(drawable: AnimatedDrawable2, frameNumber: Int) {
    }

    override fun onAnimationRepeat(drawable: AnimatedDrawable2) {
    }

    override fun onAnimationReset(drawable: AnimatedDrawable2) {

    }
}
