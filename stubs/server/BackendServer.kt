// Stand-in: a small working replacement of the app's HTTP backend, which can't be had. JDK HttpServer on a free
// loopback port, in-memory state; each endpoint computes its answer from what it was sent.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class BackendServer {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** `http://127.0.0.1:<port>`: what the app's host setting is pointed at. */
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { exchange -> reply(exchange, 404, """{"dm_error":404,"error_msg":"not found"}""") }
    }

    fun start(): BackendServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun reply(exchange: HttpExchange, status: Int, json: String) {
        val body = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
