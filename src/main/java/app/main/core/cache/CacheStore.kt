package app.main.core.cache

import android.content.Context
import com.galleza.common.util.GlobalContext

/** A named key-value cache that outlives the process (shared preferences of that name). */
class CacheStore(name: String) {
    private val prefs = GlobalContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String = prefs.getString(key, default) ?: default

    /** Stores [value] under [key], written at once when [sync], else in the background. */
    fun putString(key: String, sync: Boolean, value: String) {
        val editor = prefs.edit().putString(key, value)
        if (sync) editor.commit() else editor.apply()
    }
}
