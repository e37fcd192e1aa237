package com.galleza.soulmatch.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * The gift count list above the count button: the usual counts up to what the coins cover (at least 1). A lucky
 * gift ([isLucky]) is sent one or ten at a time.
 */
class GiftNumSelectPopupWindow(
    private val context: Context,
    private val anchorParent: FrameLayout,
    isLucky: Boolean
) : PopupWindow(context) {
    private val counts = if (isLucky) listOf(1, 10) else listOf(1, 10, 66, 99, 188, 520, 1314)
    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var onSelected: (Int) -> Unit = {}

    init {
        contentView = list
        isFocusable = true
        isOutsideTouchable = true
    }

    fun setOnNumSelectedListener(listener: (Int) -> Unit) {
        onSelected = listener
    }

    /** Lists the counts up to [max], marking [num]. */
    fun initNum(num: Int, max: Int) {
        list.removeAllViews()
        counts.filter { it == 1 || it <= max }.forEach { count ->
            list.addView(TextView(context).apply {
                text = if (count == num) "✓ $count" else "$count"
                setPadding(32, 16, 32, 16)
                setOnClickListener {
                    onSelected(count)
                    dismiss()
                }
            })
        }
    }

    /** Shows the list over the dialog, level with [anchor]. */
    fun show(anchor: View) {
        width = FrameLayout.LayoutParams.WRAP_CONTENT
        height = FrameLayout.LayoutParams.WRAP_CONTENT
        showAtLocation(anchorParent, Gravity.BOTTOM or Gravity.END, 0, (anchorParent.height - anchor.top).coerceAtLeast(0))
    }
}
