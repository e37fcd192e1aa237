package lib.app.core.env

import android.os.Build

/** What the app tells about itself where it needs to (the long connection's first line). */
class AppInfo private constructor() {
    fun connParams(): Map<String, String> = mapOf("platform" to "android", "os" to Build.VERSION.SDK_INT.toString())

    companion object {
        val instance = AppInfo()
    }
}
