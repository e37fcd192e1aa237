package app.feature.common.prefs

import android.content.Context
import com.galleza.common.util.GlobalContext

/** A named preferences file of the app. */
class PrefStore(name: String) {
    private val prefs = GlobalContext.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun get(key: String, default: Int): Int = prefs.getInt(key, default)

    fun get(key: String, default: String): String = prefs.getString(key, default) ?: default

    fun get(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /** Stores [value] under [key]; with [commit] it is written before this returns, else in the background. */
    fun put(key: String, commit: Boolean, value: Int) {
        val editor = prefs.edit().putInt(key, value)
        if (commit) editor.commit() else editor.apply()
    }

    fun put(key: String, commit: Boolean, value: String) {
        val editor = prefs.edit().putString(key, value)
        if (commit) editor.commit() else editor.apply()
    }

    fun put(key: String, commit: Boolean, value: Boolean) {
        val editor = prefs.edit().putBoolean(key, value)
        if (commit) editor.commit() else editor.apply()
    }

    fun put(key: String, value: Boolean) = put(key, false, value)
}
