/*
 * Gets the notification manager from the application context, so callers do not need a context of
 * their own.
 */
package lib.core.common.device.service

import android.app.NotificationManager
import android.content.Context
import com.galleza.common.util.GlobalContext

object SystemServices {
    fun getNotificationManager(): NotificationManager =
        GlobalContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
