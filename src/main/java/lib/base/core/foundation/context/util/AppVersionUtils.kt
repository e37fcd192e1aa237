package lib.base.core.foundation.context.util

import android.content.Context

object AppVersionUtils {
    /** The installed app's version name, as the manifest gives it. */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    /** The installed app's version code. */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
