package lib.base.util.kit.device

import app.main.core.notification.NotificationHelper

object DeviceEnv {
    /** Whether the user lets the app notify. */
    fun isPushAllowed(): Boolean = NotificationHelper.areNotificationsEnabled()
}
