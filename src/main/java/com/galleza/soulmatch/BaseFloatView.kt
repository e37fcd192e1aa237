package com.galleza.soulmatch

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A view shown in its own window above the app (see FloatWindowManager). Subclasses place the
 * window in [configLayoutParams]; the view given to [setDragView] moves the window with the finger,
 * while a tap on it still clicks.
 */
open class BaseFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Places the window (gravity, x, y) before it is added. */
    open fun configLayoutParams(wlp: WindowManager.LayoutParams) {}

    @SuppressLint("ClickableViewAccessibility")
    fun setDragView(dragView: View) {
        val slop = ViewConfiguration.get(context).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var startX = 0
        var startY = 0
        var dragging = false
        dragView.setOnTouchListener { v, event ->
            val wlp = layoutParams as? WindowManager.LayoutParams ?: return@setOnTouchListener false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = wlp.x
                    startY = wlp.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (dragging || abs(dx) > slop || abs(dy) > slop) {
                        dragging = true
                        wlp.x = startX + dx.toInt()
                        wlp.y = startY + dy.toInt()
                        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(this, wlp)
                    }
                }
                MotionEvent.ACTION_UP -> if (!dragging) v.performClick()
            }
            true
        }
    }
}
