/*
 * Click listener that drops rapid repeat clicks and otherwise hands itself and the clicked view to
 * handleNotifyHintClick in a main-thread coroutine.
 */
package com.galleza.soulmatch.message

import android.view.View
import com.galleza.common.util.bind as binding
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class NotifyHintsClickListener(val anchor: View) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ViewClickUtils.isFastClick(view)) return
        GlobalScope.launch(Dispatchers.Main) {
            // Passing the listener gives the handler access to anchor.
            handleNotifyHintClick(this@NotifyHintsClickListener, view)
        }.binding(view)
    }
}
