package app.main.core.link.port

import org.json.JSONObject

/** Gets the long connection's messages of one live room: [event] is the message's `tp`, [type] its `sub`. */
interface MessageListener {
    fun onMessageArrival(live: String, event: String, type: String, message: JSONObject)
}
