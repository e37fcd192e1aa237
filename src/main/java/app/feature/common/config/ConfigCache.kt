package app.feature.common.config

import android.content.Context
import app.base.core.ui.env.AppProcess
import com.galleza.common.network.domain.DomainManager
import com.galleza.common.util.GlobalContext
import com.google.gson.Gson

/** Keeps the configuration the server gave (the host map of DomainManager), one copy a process. */
object ConfigCache {
    private const val PREFS = "config_cache"

    fun save(process: AppProcess) {
        val domains = DomainManager.getInstance().mDomains ?: return
        GlobalContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(process.name, Gson().toJson(domains)).apply()
    }
}
