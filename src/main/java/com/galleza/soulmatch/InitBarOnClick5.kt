/*
 * On a tap on the user's own avatar, skips rapid repeat taps, hides the keyboard panel on the main
 * thread, then opens the current user's profile screen.
 */
package com.galleza.soulmatch

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InitBarOnClick5(
    private val activity: IMMessageListActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            Logger2.d("onMyUserAvatarClick(): $view".toLogString())
            activity.hideKeyboardPanel()
            // Runs in the activity's lifecycle scope, so the profile opens 100 ms after the panel
            // is hidden, and not at all if that scope ends first.
            activity.lifecycleScope.launch {
                delay(100L)
                val userId = UserManager.ins().userId
                UserInfoActivity.Builder(activity, userId).start()
            }
        }
        CoroutineViewBinder.bind(job, view)
    }
}
