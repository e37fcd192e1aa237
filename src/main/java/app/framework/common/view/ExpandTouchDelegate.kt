package app.framework.common.view

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/**
 * Set on the parent of [delegateView]: touches that land on the parent within [expand] (pixels added on each side,
 * left/top/right/bottom) around the view's current hit rect go to the view, as if they had landed on it.
 */
class ExpandTouchDelegate(private val expand: Rect, private val delegateView: View) : TouchDelegate(expand, delegateView) {

    private val hitRect = Rect()
    private var delegating = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        delegateView.getHitRect(hitRect)
        val x = event.x.toInt()
        val y = event.y.toInt()
        val send = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                delegating = hitRect.left - expand.left <= x && x < hitRect.right + expand.right &&
                    hitRect.top - expand.top <= y && y < hitRect.bottom + expand.bottom
                delegating
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> delegating
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> delegating.also { delegating = false }
            else -> false
        }
        if (!send) return false
        // A touch outside the view itself is moved to its centre, so the view takes it as its own.
        if (hitRect.contains(x, y)) {
            event.setLocation((x - hitRect.left).toFloat(), (y - hitRect.top).toFloat())
        } else {
            event.setLocation(delegateView.width / 2f, delegateView.height / 2f)
        }
        return delegateView.dispatchTouchEvent(event)
    }
}
