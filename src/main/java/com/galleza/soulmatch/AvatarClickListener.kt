/*
 * Opens the avatar picker on tap: fast repeat taps are ignored, the keyboard is hidden from the
 * focused view, and 500 ms later the activity shows the picker. The outer job is handed with the
 * view to CoroutineViewBinder.
 */
package com.galleza.soulmatch

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galleza.common.util.KeyboardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder

class AvatarClickListener(private val activity: CompleteInfoActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            val currentFocus = activity.currentFocus
            if (currentFocus != null) {
                KeyboardUtils.hideSoftInput(currentFocus)
            }
            //延迟500ms执行,以确保软键盘关闭后再弹出
            activity.lifecycleScope.launch {
                // Inside lifecycleScope this wait is cancelled if the activity is destroyed, so
                // the picker is not shown afterwards.
                delay(500)
                activity.showAvatarPicker()
            }
        }
        CoroutineViewBinder.bind(job, view)
    }
}
