/*
 * Handles a tap by skipping fast repeat clicks and otherwise calling
 * CompleteInfoActivity.triggerSubmit on the main thread.
 */
package com.galleza.soulmatch

import android.view.View
import com.galleza.common.util.bindToView as enableTrackCoroutine
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InitListenerClick8(private val activity: CompleteInfoActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
            // Runs on Dispatchers.Main, so triggerSubmit executes on the UI thread.
            CompleteInfoActivity.triggerSubmit(activity)
        }.enableTrackCoroutine(v)
    }
}
