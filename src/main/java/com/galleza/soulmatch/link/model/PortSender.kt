package com.galleza.soulmatch.link.model

import app.base.common.message.MessageCmd
import app.main.core.link.port.LiveSlotProvider
import com.galleza.common.util.Logger2
import lib.conn.client.launch.ConnLauncher
import org.json.JSONObject

/**
 * Sends a live room's messages over the long connection: each is a JSON object whose `tp` is its command, with a
 * sequence number (the sender's own count when the caller passes 0). Callers name its members in several ways.
 */
class PortSender(private val provider: LiveSlotProvider) {
    private var seq = 0L
    var attached = false
        private set

    /** Starts the room's sequence and marks the sender in the room. */
    fun attach() {
        reset()
        attached = true
    }

    fun start() = attach()

    fun detach() {
        attached = false
    }

    fun stop() = detach()

    fun reset() {
        seq = 0L
    }

    fun buildMessage(cmd: String, seq: Long): JSONObject =
        JSONObject().put("tp", cmd).put("seq", if (seq > 0) seq else ++this.seq)

    fun newMessage(cmd: String, seq: Long): JSONObject = buildMessage(cmd, seq)

    fun createMessage(cmd: String, seq: Int): JSONObject = buildMessage(cmd, seq.toLong())

    fun request(cmd: String, seq: Long): JSONObject = buildMessage(cmd, seq)

    /** Sends the one message given (under whichever name); false when no connection is open. */
    fun send(json: JSONObject? = null, data: JSONObject? = null, message: JSONObject? = null): Boolean {
        val msg = json ?: data ?: message ?: return false
        return ConnLauncher.send(msg).also {
            if (!it) Logger2.d("PortSender: no connection for ${msg.optString("tp")} in ${provider.getLive()}")
        }
    }

    /** Sends a room command, which the server answers on the connection. */
    fun sendCmd(cmd: MessageCmd, message: JSONObject): Boolean = send(message.put("cmd", cmd.name))

    fun request(cmd: MessageCmd, message: JSONObject): Boolean = sendCmd(cmd, message)
}
