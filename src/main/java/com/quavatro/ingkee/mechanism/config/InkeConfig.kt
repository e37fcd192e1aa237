package com.quavatro.ingkee.mechanism.config

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.galleza.common.util.GlobalContext

/** Facts of this build of the app: debug or release, its channel and licence (the manifest's meta-data). */
object InkeConfig {
    /** A debuggable build. */
    val isDebugPkg: Boolean
        get() = GlobalContext.getAppContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** Talks to the test environment of the SDKs: debug builds do. */
    fun useTestEnv(): Boolean = isDebugPkg

    /** The distribution channel (meta-data "CHANNEL"), null when the build names none. */
    fun getChannelCode(): String? = metaData()?.getString("CHANNEL")

    /** The app's licence id (meta-data "LICENCE_ID"), sent inside the login secret; "" when none. */
    @JvmStatic
    fun getLicenceId(): String = metaData()?.getString("LICENCE_ID").orEmpty()

    private fun metaData(): Bundle? = GlobalContext.getAppContext().let {
        it.packageManager.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA).metaData
    }
}
