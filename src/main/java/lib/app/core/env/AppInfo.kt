package lib.app.core.env

import android.os.Build
import com.galleza.common.util.GlobalContext
import lib.base.core.foundation.context.util.AppVersionUtils

/** What the app tells about itself to its services. */
object AppInfo {
    val instance: AppInfo get() = this

    /** The client's description for reports: app version, Android release and device model. */
    fun clientInfo(): String =
        "deep/${AppVersionUtils.getVersionName(GlobalContext.getAppContext())} Android ${Build.VERSION.RELEASE} ${Build.MODEL}"

    /** What the long connection's first line tells of the client. */
    fun connParams(): Map<String, String> = mapOf("platform" to "android", "os" to Build.VERSION.SDK_INT.toString())
}
