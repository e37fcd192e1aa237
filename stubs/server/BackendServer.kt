// Stand-in: a small working replacement of the app's HTTP backend, which can't be had. JDK HttpServer on a free
// loopback port, in-memory state; each endpoint computes its answer from what it was sent.
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * The app's back end. Endpoints are routes keyed by path; a handler gets the [Call] (query, form and JSON body
 * parameters) and returns what is sent back as JSON, mostly the app's envelope made by [ok] or [fail]:
 * `{"dm_error": 0, "error_msg": "", "data": ...}`. Requests are handled one at a time, so handlers may change [state]
 * freely. It listens on [port], a free one when 0.
 */
class BackendServer(port: Int = 0) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = java.util.concurrent.ConcurrentHashMap<String, (Call) -> Any?>()
    private val gson = Gson()

    /** `http://127.0.0.1:<port>`: what the app's host setting is pointed at. */
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    /** Accounts, login codes and profiles. */
    val users: UserBackend

    /** Charge packages, pay orders and wallets. */
    val charge: ChargeBackend

    /** Account settings: phone binding, privacy, cancellation, app configs, versions, log reports. */
    val profile: ProfileBackend

    /** The long connection's server end: pushes to connected phones. */
    val conn: ConnBackend

    /** Group chats: rooms, their messages, members online, mutes, mentions. */
    val groupChats: GroupChatBackend

    /** The home screen's endpoints. */
    val home: HomeBackend

    /** Video dates: settings, the hall, date calls, evaluations. */
    val dates: DateBackend

    /** Families, their group chats and blacklists. */
    val families: FamilyBackend

    /** Speed matches: the users waiting and their pairings. */
    val matches: MatchBackend

    /** Posts, their likes and comments. */
    val timeline: TimelineBackend

    /** What the endpoints keep; tests may read and set it. */
    val state = State()

    /** The JL attribution service's reports. */
    val attribution = AttributionBackend(this)
    val calls = CallBackend(this)

    /** One-to-one messages. */
    val messages = MessageBackend(this)

    /** Push tokens and push reports. */
    val push = PushBackend(this)

    /** The gifts on offer and sent gifts. */
    val gifts = GiftBackend(this)

    /** The lucky ball's entrance, catchers and throws. */
    val luckyBalls = LuckyBallBackend(this)

    class State {
        /** DomainManager's host map: host key to base URL; every key the app names points here at start. */
        val hosts = LinkedHashMap<String, String>()

        /** The app-config switch that AppConfigManager reads. */
        @Volatile
        var appSwitch = false

        /** The paths of the requests received so far, in order. */
        val received = java.util.concurrent.CopyOnWriteArrayList<String>()
    }

    /** One request: [param] looks in the query, then the form or JSON body. */
    class Call(val method: String, val path: String, private val query: Map<String, String>, val body: JsonObject) {
        fun param(name: String): String? = query[name] ?: body.get(name)?.takeUnless { it.isJsonNull }
            ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

        fun int(name: String): Int? = param(name)?.toIntOrNull()
    }

    init {
        state.hosts["App_HOST"] = url
        state.hosts["Kefu_HOST"] = url
        http.createContext("/") { exchange -> handle(exchange) }

        // DomainManager's host map, asked for by the app named in `app`.
        route("/api/domain/list") { call ->
            if (call.param("app").isNullOrEmpty()) mapOf("code" to 1, "data" to null)
            else mapOf("code" to 0, "data" to state.hosts)
        }
        // AppConfigManager.fetchConfig (AppConfigApi.queryConfig).
        route("/api/appconfig/switch") { ok(mapOf("switch" to state.appSwitch)) }
        users = UserBackend(this)
        charge = ChargeBackend(this)
        profile = ProfileBackend(this)
        conn = ConnBackend(this)
        groupChats = GroupChatBackend(this)
        home = HomeBackend(this)
        dates = DateBackend(this)
        families = FamilyBackend(this)
        matches = MatchBackend(this)
        timeline = TimelineBackend(this)
    }

    /** Serves [path] with [handler]. */
    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    fun start(): BackendServer = apply { http.start() }

    fun stop() {
        http.stop(0)
        conn.stop()
    }

    private fun handle(exchange: HttpExchange) {
        state.received += exchange.requestURI.path
        val handler = routes[exchange.requestURI.path]
        if (handler == null) {
            reply(exchange, 404, fail(404, "not found: ${exchange.requestURI.path}"))
            return
        }
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val body = when {
            text.isBlank() -> JsonObject()
            type.startsWith("application/x-www-form-urlencoded") ->
                JsonObject().apply { decode(text).forEach { (key, value) -> addProperty(key, value) } }
            else -> JsonParser.parseString(text).asJsonObject
        }
        val call = Call(exchange.requestMethod, exchange.requestURI.path, decode(exchange.requestURI.rawQuery.orEmpty()), body)
        val answer = try {
            handler(call)
        } catch (e: Exception) {
            reply(exchange, 500, fail(500, e.toString()))
            return
        }
        reply(exchange, 200, answer)
    }

    private fun decode(form: String): Map<String, String> = form.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    /** A web page a route answers as it is, instead of JSON. */
    class Page(val html: String)

    private fun reply(exchange: HttpExchange, status: Int, answer: Any?) {
        val bytes = if (answer is Page) answer.html.toByteArray() else gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer is Page) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The app's success envelope around [data]. */
        fun ok(data: Any? = null): Map<String, Any?> = mapOf("dm_error" to 0, "error_msg" to "", "data" to data)

        /** The app's failure envelope: a non-zero dm_error and its message. */
        fun fail(code: Int, message: String): Map<String, Any?> = mapOf("dm_error" to code, "error_msg" to message, "data" to null)
    }
}
