// Stand-in: the long-connection client library, which can't be had here. It keeps one connection to the
// back end's connection end (see Connection) and the observers the app registers by message type and subtype
// ("*" for any); each object the server sends goes, on the main thread, to every observer whose type and
// subtype match one of its messages' `tp` and `sub`. What the app sends goes to the server one object a line.
package lib.conn.client.launch

import android.content.Context
import android.os.Handler
import android.os.Looper
import lib.conn.client.ConnLogger
import lib.conn.client.Connection
import lib.conn.core.observer.message.ConnListener
import org.json.JSONObject

object ConnLauncher {
    private val observers = ArrayList<Triple<String, String, ConnListener>>()
    private var logger: ConnLogger? = null
    private var params: Map<String, String> = emptyMap()
    private var connection: Connection? = null

    fun init(context: Context, logger: ConnLogger, params: Map<String, String>) {
        this.logger = logger
        this.params = params
    }

    /** Opens a connection for [uid]; one already open for it stays, one for another uid is closed first. */
    @Synchronized
    fun connect(uid: Int) {
        if (connection?.userInfo()?.uid == uid) return
        disconnect()
        connection = Connection(uid, params, logger).also { it.start() }
    }

    @Synchronized
    fun disconnect() {
        connection?.close()
        connection = null
    }

    @Synchronized
    fun currentConnection(): Connection? = connection

    /** Writes [obj] to the open connection; false when none is open. */
    fun send(obj: JSONObject): Boolean = currentConnection()?.send(obj) ?: false

    fun registerObserver(type: String, subType: String, listener: ConnListener) {
        synchronized(observers) { observers.add(Triple(type, subType, listener)) }
    }

    fun unregisterObserver(listener: ConnListener) {
        synchronized(observers) { observers.removeAll { it.third === listener } }
    }

    internal fun dispatch(obj: JSONObject) {
        val messages = obj.optJSONArray("ms") ?: return
        val kinds = (0 until messages.length()).mapNotNull { messages.optJSONObject(it) }
            .map { it.optString("tp") to it.optString("sub") }
        val matched = synchronized(observers) {
            observers.filter { (type, sub) ->
                kinds.any { (tp, s) -> (type == "*" || type == tp) && (sub == "*" || sub == s) }
            }.map { it.third }
        }
        if (matched.isEmpty()) return
        Handler(Looper.getMainLooper()).post { matched.forEach { it.onMessage(obj) } }
    }
}
