package com.galleza.soulmatch.link.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import infra.feature.core.link.gift.GiftBubbleItem

/**
 * The gift bubbles of a call screen: each received gift shows as a line "gift xN" at the bottom for
 * [SHOW_MILLIS]; at most [MAX_BUBBLES] are shown, the oldest goes first.
 */
class LinkGiftBubbleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        gravity = Gravity.BOTTOM
    }

    fun addGift(item: GiftBubbleItem) {
        if (childCount >= MAX_BUBBLES) removeViewAt(0)
        val bubble = TextView(context).apply {
            text = "${item.gift.name} x${item.gift.num}"
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundColor(0x66000000)
            setPadding(24, 8, 24, 8)
        }
        addView(bubble, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = 8 })
        postDelayed({ removeView(bubble) }, SHOW_MILLIS)
    }

    private companion object {
        const val SHOW_MILLIS = 3000L
        const val MAX_BUBBLES = 3
    }
}
