/*
 * On a tap in the message list, skips rapid repeat taps, then on the main thread hides the
 * keyboard panel, places a call to the chat partner if authorization allows, and acknowledges user
 * blocking.
 */
package com.galleza.soulmatch

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InitBarOnClick4(
    private val activity: IMMessageListActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            activity.hideKeyboardPanel()
            val toUserId = activity.toUserId
            // The call and its click tracking happen only when this returns true; the blocking
            // acknowledgement below runs either way.
            if (AuthorizationController.beforeAuthorizationOnCall(300014L)) {
                activity.securityCall(activity.lifecycleScope, activity, toUserId, 1, false)
                activity.trackCallClick(toUserId, 1)
            }
            activity.acknowledgeUserBlocking()
        }
        CoroutineViewBinder.bind(job, view)
    }
}
