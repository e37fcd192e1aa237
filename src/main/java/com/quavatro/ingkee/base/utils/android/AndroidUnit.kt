package com.quavatro.ingkee.base.utils.android

import android.util.TypedValue
import com.galleza.common.util.GlobalContext

/** Turns a size in a unit into pixels on this screen. */
enum class AndroidUnit(private val unit: Int) {
    DP(TypedValue.COMPLEX_UNIT_DIP);

    fun toPx(value: Float): Float =
        TypedValue.applyDimension(unit, value, GlobalContext.getApplication().resources.displayMetrics)
}
