package com.galleza.common.util

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * Fast-click guard: a second click on the same view within [INTERVAL_MS] of the last accepted one is refused.
 * Each view keeps its own time, so guarding two views one after the other does not block the second.
 */
object ViewClickUtils {
    private const val INTERVAL_MS = 500L
    private val lastClicks = WeakHashMap<View?, Long>()

    /** True when [view] was clicked less than [INTERVAL_MS] ago: the caller drops this click. */
    @JvmStatic
    fun isFastClick(view: View?): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[view]
        if (last != null && now - last < INTERVAL_MS) return true
        lastClicks[view] = now
        return false
    }

    @JvmStatic
    fun isFastDoubleClick(view: View?): Boolean = isFastClick(view)

    @JvmStatic
    fun shouldIgnoreClick(view: View?): Boolean = isFastClick(view)

    @JvmStatic
    fun isRepeatClick(view: View?): Boolean = isFastClick(view)
}

/** [ViewClickUtils.isFastClick] on this view. */
fun View.isFastDoubleClick(): Boolean = ViewClickUtils.isFastClick(this)
