package common.app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.galleza.common.util.GlobalContext

/** The permission to show floating windows (message banners over other apps). */
object FloatPermissionHelper {
    /** Whether there is nothing to ask: the app may already draw over other apps. */
    fun shouldSkip(): Boolean = Settings.canDrawOverlays(GlobalContext.getAppContext())

    /** Opens the system page where the user grants it. */
    fun requestPermission(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
        if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
    }
}
