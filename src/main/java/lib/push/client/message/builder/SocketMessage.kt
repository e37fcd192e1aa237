package lib.push.client.message.builder

import org.json.JSONObject

/** A message for the long connection: [build] answers the JSON sent, marked with its channel. */
class SocketMessage private constructor(private val channel: String, private val json: JSONObject) {
    fun build(): JSONObject = json.put("channel", channel)

    companion object {
        fun create(channel: String, json: JSONObject) = SocketMessage(channel, json)
    }
}
