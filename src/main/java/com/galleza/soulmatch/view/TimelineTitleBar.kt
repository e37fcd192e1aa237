/*
 * Adds a single back icon, padded 12dp on each side, pinned to the start edge and vertically
 * centred; setLeftClick attaches its tap.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/** A page's title bar: a back button at the left. */
class TimelineTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val left = ImageView(context).apply {
        setImageResource(android.R.drawable.ic_menu_revert)
        contentDescription = "返回"
        // 12dp in pixels, for example 36 on a screen of density 3.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    init {
        addView(left, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
    }

    fun setLeftClick(onClick: (View) -> Unit) {
        // Each call replaces the earlier listener.
        left.setOnClickListener { onClick(it) }
    }
}
