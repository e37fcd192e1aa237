/*
 * Watches every long-connection message through a wildcard observer and fans out the room messages
 * inside each batch's `ms` array to one listener; register and unregister bracket its use.
 */
package com.galleza.soulmatch.link.model

import app.main.core.link.port.MessageListener
import lib.conn.client.launch.ConnLauncher
import lib.conn.core.observer.message.ConnListener
import org.json.JSONObject

/** Hands each long-connection message that names a live room (`liveid`) to [listener] while registered. */
class PortReceiver(private val listener: MessageListener) : ConnListener {

    fun register() {
        // Drops any earlier registration first, so calling register twice leaves a single
        // observer.
        unregister()
        ConnLauncher.registerObserver("*", "*", this)
    }

    fun unregister() {
        ConnLauncher.unregisterObserver(this)
    }

    override fun onMessage(obj: JSONObject) {
        // A batch without an `ms` array is ignored; entries that are not objects or lack `liveid`
        // are skipped, and each remaining entry passes on its own tp and sub.
        val messages = obj.optJSONArray("ms") ?: return
        for (i in 0 until messages.length()) {
            val message = messages.optJSONObject(i) ?: continue
            if (!message.has("liveid")) continue
            listener.onMessageArrival(
                message.optString("liveid"), message.optString("tp"), message.optString("sub"), message
            )
        }
    }
}
