/*
 * Handles a tap by skipping fast repeat clicks, hiding the soft keyboard on the main thread, then
 * opening CompleteInfoActivity's job dialog after a delay.
 */
package com.galleza.soulmatch

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galleza.common.util.bindToView as enableTrackCoroutine
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.hideKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InitListenerClick6(private val activity: CompleteInfoActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
            activity.currentFocus?.hideKeyboard()
            activity.lifecycleScope.launch {
                // Waits 500 ms inside lifecycleScope, so if the activity is destroyed during the
                // wait, the job is cancelled and no dialog appears.
                delay(500L)
                CompleteInfoActivity.triggerJobDialog(activity)
            }
        }.enableTrackCoroutine(v)
    }
}
