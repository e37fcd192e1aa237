/*
 * Grid that cannot be scrolled by dragging. It consumes move events without passing them on, while
 * down and up events still reach the items, so taps keep working.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.GridView

class NoScrollGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && MotionEvent.ACTION_MOVE == ev.action) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }
}
