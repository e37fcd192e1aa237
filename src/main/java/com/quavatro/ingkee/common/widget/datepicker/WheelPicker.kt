/*
 * Maps NumberPicker's values 0..n-1 onto list indexes, with each item's string as the label.
 */
package com.quavatro.ingkee.common.widget.datepicker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/** A wheel of items (shown by their toString) with one current position. */
open class WheelPicker<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    var dataList: List<T> = emptyList()
        private set

    val currentPosition: Int
        get() = value

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
    }

    fun setDataList(list: List<T>) {
        dataList = ArrayList(list)
        // The old labels are cleared before the range changes, so they are never paired with the
        // new range.
        displayedValues = null
        minValue = 0
        // An empty list gives the range 0..0 with no labels.
        maxValue = maxOf(0, dataList.size - 1)
        if (dataList.isNotEmpty()) displayedValues = dataList.map { it.toString() }.toTypedArray()
        value = 0
    }

    fun setCurrentPosition(position: Int, smooth: Boolean) {
        // A position out of range is clamped; position 10 on three items gives 2.
        value = position.coerceIn(minValue, maxValue)
    }
}
