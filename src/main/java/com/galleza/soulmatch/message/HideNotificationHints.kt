/*
 * Hides the notification hints bar inside this view and removes its click listener.
 */
package com.galleza.soulmatch.message

import android.view.View
import android.widget.LinearLayout
import com.galleza.soulmatch.R

internal fun View.hideNotificationHints() {
    findViewById<LinearLayout>(R.id.notification_hints).visibility = View.GONE
    findViewById<LinearLayout>(R.id.notification_hints).setOnClickListener(null)
}
