/*
 * Gives a bound, mutable reference to a tab's refreshLayout property, so callers can read or
 * reassign it.
 */
package com.galleza.soulmatch.message

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.reflect.KMutableProperty0

internal fun refreshLayoutReference(tab: MessageFragment.PMessageTab): KMutableProperty0<SmartRefreshLayout?> {
    return tab::refreshLayout
}
