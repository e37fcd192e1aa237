package core.app.chat.util

import android.content.Context
import com.galleza.common.util.GlobalContext

/** Keys marked once and remembered, in the preference file [name]. */
class BooleanPreference(private val name: String) {
    private val prefs by lazy { GlobalContext.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE) }

    fun isMarked(key: String): Boolean = prefs.getBoolean(key, false)

    fun mark(key: String) = prefs.edit().putBoolean(key, true).apply()
}
