package com.cynorex.network

import android.content.Context
import com.galleza.common.network.domain.DomainConfig
import com.galleza.common.network.domain.DomainManager

/**
 * Turns a host key with a path ("App_HOST/api/user/info") into a URL. The host of a key is the one DomainManager's
 * host map gives; until that map is loaded, or for a key it lacks, it is the setting [SETTING]: the Java system
 * property `app.host`, the back end's base URL (http://127.0.0.1:PORT), which tests and the start command set.
 */
object HostResolver {
    const val SETTING = "app.host"
    const val APP_HOST = "App_HOST"

    /** The path DomainManager asks the back end for its host map. */
    const val DOMAIN_PATH = "/api/domain/list"

    val instance: HostResolver get() = this

    /** The URL for [key]: the host of its first segment and the rest as is; "" when no host is known. */
    fun resolve(key: String): String {
        val hostKey = key.substringBefore('/')
        val host = hostOf(hostKey).trimEnd('/')
        return if (host.isEmpty()) "" else host + key.substring(hostKey.length)
    }

    private fun hostOf(key: String): String {
        val domains = DomainManager.getInstance()
        return (if (domains.mInited) domains.getDomainForKey(key) else null) ?: System.getProperty(SETTING).orEmpty()
    }

    /**
     * Inits DomainManager; the Application calls it in onCreate. Its host map is fetched from the back end the setting
     * names, read when a refresh runs (tests start the back end after Robolectric made the Application). Each
     * Application gets a fresh manager, so a map from an earlier Application in this process is not kept.
     */
    fun initDomains(context: Context) {
        DomainManager.instance = null
        val config = DomainConfig.Builder().apply { domains = SettingHosts }
            .setApiPath(DOMAIN_PATH)
            .addParam("app", context.packageName)
            .build()
        DomainManager.getInstance().init(context, config)
    }

    /** The domain list of DomainConfig: the one base URL of the setting, read at each use. */
    private object SettingHosts : AbstractList<String>() {
        override val size: Int get() = 1
        override fun get(index: Int): String = System.getProperty(SETTING).orEmpty()
    }
}
