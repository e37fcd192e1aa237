package app.main.core.notification

import androidx.core.app.NotificationManagerCompat
import com.galleza.common.util.GlobalContext

/** Whether the user lets the app post notifications. */
object NotificationHelper {
    fun areNotificationsEnabled(): Boolean =
        NotificationManagerCompat.from(GlobalContext.getApplication()).areNotificationsEnabled()
}
