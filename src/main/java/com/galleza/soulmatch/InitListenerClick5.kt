/*
 * Handles a tap by ignoring fast repeat clicks, hiding the soft keyboard on the main thread, then
 * asking CompleteInfoActivity to show its job dialog.
 */
package com.galleza.soulmatch

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galleza.common.util.bindToView as enableTrackCoroutine
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.hideKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InitListenerClick5(private val activity: CompleteInfoActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) return
        GlobalScope.launch(Dispatchers.Main) {
            activity.currentFocus?.hideKeyboard()
            // Launched in the activity's lifecycleScope, so the dialog request is cancelled if the
            // activity is destroyed.
            activity.lifecycleScope.launch {
                CompleteInfoActivity.triggerJobDialog(activity)
            }
        }.enableTrackCoroutine(v)
    }
}
