/*
 * Handles taps on the notification hints bar. Fast repeated clicks are ignored; otherwise it hides
 * the bar, drops its listener and opens the notification settings from the fragment's activity on
 * the main thread.
 */
package com.galleza.soulmatch.message

import android.view.View
import android.widget.LinearLayout
import com.galleza.soulmatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.CoroutineViewBinder
import lib.app.common.notification.settings.openNotificationSettings
import com.galleza.common.util.ViewClickUtils

class NotifyHintsClickListener(
    private val fragment: MessageFragment,
    private val rootView: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (ViewClickUtils.isFastClick(v)) {
            return
        }

        val job = GlobalScope.launch(Dispatchers.Main) {
            rootView.findViewById<LinearLayout>(R.id.notification_hints).visibility = View.GONE
            // Clearing the listener here stops a later tap from opening the settings again.
            rootView.findViewById<LinearLayout>(R.id.notification_hints).setOnClickListener(null)
            fragment.activity.openNotificationSettings()
        }
        CoroutineViewBinder.bindToView(job, v)
    }
}
