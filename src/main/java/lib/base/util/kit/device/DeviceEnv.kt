package lib.base.util.kit.device

import androidx.core.app.NotificationManagerCompat
import com.galleza.common.util.GlobalContext

object DeviceEnv {
    /** Whether the user lets the app notify. */
    fun isPushAllowed(): Boolean = NotificationManagerCompat.from(GlobalContext.getAppContext()).areNotificationsEnabled()
}
