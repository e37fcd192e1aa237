package com.app.core.push.base.rom.emui

/** Huawei's EMUI, known by the system property `ro.build.version.emui` ("EmotionUI_4.1"). */
object EmUiManager {

    class EmUi(val version: String) {
        /** Whether this version is [other] or later, compared part by part ("4.1" < "5.0.0"). */
        fun isVersionAtLeast(other: String): Boolean {
            val mine = version.split('.').map { it.toIntOrNull() ?: 0 }
            val theirs = other.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(mine.size, theirs.size)) {
                val diff = mine.getOrElse(i) { 0 } - theirs.getOrElse(i) { 0 }
                if (diff != 0) return diff > 0
            }
            return true
        }
    }

    fun isEmUI(): Boolean = getEmUi() != null

    fun getEmUi(): EmUi? {
        val property = Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java).invoke(null, "ro.build.version.emui") as String?
        return property?.substringAfter('_', "")?.takeIf { it.isNotEmpty() }?.let(::EmUi)
    }
}
