// Stand-in: the server end of the app's long connection. A loopback socket whose address `/api/conn/address`
// gives; a client's first line names its uid (`{"uid":..}`), then the server writes it one JSON object a line and
// hands each object the client writes to the handler of its `tp`.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Pushes to the users whose phones are connected; what is pushed while a user is away is not kept. */
class ConnBackend(server: BackendServer) {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val clients = ConcurrentHashMap<Int, CopyOnWriteArrayList<PrintWriter>>()
    private val gson = Gson()

    init {
        server.route("/api/conn/address") {
            BackendServer.ok(mapOf("host" to socket.inetAddress.hostAddress, "port" to socket.localPort))
        }
        Thread({
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                Thread({ serve(client) }, "conn-client").apply { isDaemon = true }.start()
            }
        }, "conn-accept").apply { isDaemon = true }.start()
    }

    private val handlers = ConcurrentHashMap<String, (Int, JsonObject) -> Unit>()

    /** Handles each object a phone sends whose `tp` is [type], with the sender's uid. */
    fun on(type: String, handler: (uid: Int, message: JsonObject) -> Unit) {
        handlers[type] = handler
    }

    /** Whether [uid] has a connection open. */
    fun isConnected(uid: Int) = !clients[uid].isNullOrEmpty()

    /** Sends `{"ms":[...]}` with [messages] (each with its `tp`) to every connection of [uid]. */
    fun push(uid: Int, vararg messages: Map<String, Any?>) {
        val line = gson.toJson(mapOf("ms" to messages.toList()))
        clients[uid]?.forEach { it.println(line) }
    }

    fun stop() = socket.close()

    private fun serve(client: Socket) {
        client.use {
            val reader = client.getInputStream().bufferedReader()
            val uid = runCatching { JsonParser.parseString(reader.readLine()).asJsonObject.get("uid").asInt }
                .getOrNull() ?: return
            val writer = PrintWriter(client.getOutputStream().writer(), true)
            clients.getOrPut(uid) { CopyOnWriteArrayList() }.add(writer)
            try {
                while (true) {
                    val line = reader.readLine() ?: break
                    val message = runCatching { JsonParser.parseString(line).asJsonObject }.getOrNull() ?: continue
                    handlers[message.get("tp")?.asString.orEmpty()]?.invoke(uid, message)
                }
            } catch (_: Exception) {
            } finally {
                clients[uid]?.remove(writer)
            }
        }
    }
}
