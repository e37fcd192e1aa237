package com.quavatro.ingkee.conn.config

import com.cynorex.network.HostResolver
import lib.conn.client.ConnConfig

/** Points the long connection at the back end: it asks `App_HOST/api/conn/address` for its socket. */
object ConnConfigManager {
    fun init() {
        ConnConfig.setConfig(ConnConfig { HostResolver.resolve("${HostResolver.APP_HOST}/api/conn/address") })
    }
}
