// Stand-in: one long connection of the long-connection library (see ConnLauncher). It asks the config's
// address URL for the socket's host and port, sends `{"uid":..,"params":{..}}` as its first line, then reads one
// JSON object a line (`{"ms":[{"tp":..}]}`) and hands each to the launcher; [send] writes one object a line. A dropped or failed connection is
// opened again a second later until closed.
package lib.conn.client

import lib.conn.client.launch.ConnLauncher
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

class Connection internal constructor(
    private val uid: Int,
    private val params: Map<String, String>,
    private val logger: ConnLogger?
) {
    class UserInfo(val uid: Int)

    @Volatile
    private var closed = false
    @Volatile
    private var socket: Socket? = null
    @Volatile
    var isConnected = false
        private set

    fun userInfo() = UserInfo(uid)

    internal fun start() {
        Thread({ run() }, "conn-$uid").apply { isDaemon = true }.start()
    }

    /** Writes [obj] as one line; false while not connected. */
    fun send(obj: JSONObject): Boolean {
        val s = socket?.takeIf { isConnected } ?: return false
        return runCatching {
            synchronized(this) { s.getOutputStream().run { write((obj.toString() + "\n").toByteArray()); flush() } }
        }.isSuccess
    }

    internal fun close() {
        closed = true
        runCatching { socket?.close() }
    }

    private fun run() {
        while (!closed) {
            try {
                val address = JSONObject(URL(ConnConfig.getConfig().addressUrl()).openConnection()
                    .let { it as HttpURLConnection }.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
                    .getJSONObject("data")
                Socket(address.getString("host"), address.getInt("port")).use { s ->
                    socket = s
                    if (closed) return
                    s.getOutputStream().write(
                        (JSONObject().put("uid", uid).put("params", JSONObject(params)).toString() + "\n").toByteArray()
                    )
                    s.getOutputStream().flush()
                    isConnected = true
                    logger?.log("conn connected uid=$uid")
                    s.getInputStream().bufferedReader().forEachLine { line ->
                        if (line.isNotBlank()) ConnLauncher.dispatch(JSONObject(line))
                    }
                }
            } catch (e: Exception) {
                logger?.log("conn error uid=$uid: $e")
            }
            isConnected = false
            if (!closed) Thread.sleep(1000)
        }
    }
}
