package com.galleza.soulmatch.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Barrage strip of the video-date detail page: each text drifts from the right edge to the left, one
 * after another on three rows, again and again.
 */
class BarrageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics).toInt()

    /** Replaces the shown barrages; null texts are skipped. */
    fun setBarrages(barrages: List<String?>) {
        removeAllViews()
        val texts = barrages.filterNotNull()
        texts.forEachIndexed { index, text ->
            val item = TextView(context).apply {
                this.text = text
                setTextColor(Color.WHITE)
                setBackgroundColor(0x66000000)
                setPadding(rowHeight / 3, rowHeight / 8, rowHeight / 3, rowHeight / 8)
                setSingleLine()
            }
            addView(item, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = (index % 3) * rowHeight
            })
            item.startAnimation(TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f
            ).apply {
                duration = 6000
                interpolator = LinearInterpolator()
                // Texts start 1.5 s apart; until its start a text waits off the right edge.
                startOffset = index * 1500L
                repeatCount = Animation.INFINITE
                fillBefore = true
            })
        }
    }
}
