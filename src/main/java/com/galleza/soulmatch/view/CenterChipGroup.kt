/*
 * Lets ChipGroup place its chips first, then slides each row sideways so its chips sit centred
 * within the padded width.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.ChipGroup

/** A ChipGroup whose rows are centred. */
class CenterChipGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChipGroup(context, attrs) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The inner width: for example, r - l of 300 with 10 padding on each side gives 280.
        val width = r - l - paddingLeft - paddingRight
        (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }.groupBy { it.top }.values.forEach { row ->
            val shift = (width - (row.maxOf { it.right } - row.minOf { it.left })) / 2 + paddingLeft - row.minOf { it.left }
            // Chips that share a top form a row. A row spanning 20..120 in a width of 280, with
            // left padding 10, shifts by (280 - 100) / 2 + 10 - 20 = 80.
            row.forEach { it.offsetLeftAndRight(shift) }
        }
    }
}
