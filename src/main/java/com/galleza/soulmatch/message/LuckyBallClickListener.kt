/*
 * Click listener that shows the lucky ball dialog for the fragment's activity in a main-thread
 * coroutine, while ignoring rapid repeat clicks.
 */
package com.galleza.soulmatch.message

import android.view.View
import com.galleza.soulmatch.LuckyBallDialog
import com.galleza.common.util.bind as binding
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class LuckyBallClickListener(val fragment: MessageFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // Rapid repeat taps return early, so only one dialog attempt starts per burst.
        if (ViewClickUtils.isFastClick(view)) return
        GlobalScope.launch(Dispatchers.Main) {
            LuckyBallDialog.tryToShow(fragment.requireActivity(), view)
        }.binding(view)
    }
}
