/*
 * Keeps one Editor for the private platform_preferences file, made on first use from the
 * application context. putLong stages values on it, and apply commits every staged value together
 * without blocking.
 */
package platform.framework.base.service.preference

import android.content.Context
import android.content.SharedPreferences
import com.galleza.common.util.GlobalContext

/** The app's key-value settings: the put calls are kept until [apply] writes them. */
class PreferenceManager private constructor() {
    private val editor: SharedPreferences.Editor by lazy {
        GlobalContext.getAppContext().getSharedPreferences("platform_preferences", Context.MODE_PRIVATE).edit()
    }

    /**
     * This and apply lock the same instance, so a put cannot run in the middle of a commit.
     */
    @Synchronized
    fun putLong(key: String, value: Long) {
        editor.putLong(key, value)
    }

    @Synchronized
    fun apply() = editor.apply()

    companion object {
        private val instance = PreferenceManager()

        @JvmStatic
        fun getInstance(): PreferenceManager = instance
    }
}
