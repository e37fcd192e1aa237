package com.galleza.soulmatch

import android.content.Context
import com.galleza.common.util.GlobalContext

/** The app-wide alert settings, kept in the "global_setting" preferences. */
class GlobalSettingManager private constructor() {
    private val prefs get() = GlobalContext.getAppContext().getSharedPreferences("global_setting", Context.MODE_PRIVATE)

    /** An incoming call vibrates; on unless turned off. */
    val isVibrateEnabled: Boolean get() = prefs.getBoolean("vibrate_enabled", true)

    companion object {
        private val instance = GlobalSettingManager()

        fun getInstance() = instance
    }
}
