/*
 * Logs the user out on tap: fast repeat taps are ignored; otherwise a main-thread coroutine calls
 * UserManager's logout and then records a CLICK_LOGOUT event through the EventTracker got from the
 * aliased companion. The job is bound to the view.
 */
package com.galleza.soulmatch

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.common.base.module.track.EventTracker.Companion as ServiceLocator
import lib.common.base.module.track.EventTracker
import com.galleza.common.util.UserManager
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder

class LogoutClickListener(private val activity: CompleteInfoActivity): View.OnClickListener {
    override fun onClick(view: View) {
        if (ViewClickUtils.isFastClick(view)) {
            return
        }
        val job = GlobalScope.launch(Dispatchers.Main) {
            UserManager.getInstance().logout()
            // Tracking runs only after logout returns, in the same coroutine.
            ServiceLocator.get(EventTracker::class.java).track(activity, "CLICK_LOGOUT")
        }
        CoroutineViewBinder.bind(job, view)
    }

}
