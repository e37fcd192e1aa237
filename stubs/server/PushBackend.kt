// Stand-in: the push part of the app's back end, in memory: the push tokens each user's phone registered, and the
// reports of pushes that arrived and were tapped, each recorded.
package server

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Push tokens and push reports. A token is kept for the signed-in `uid` by its `channel` (2 JPush, 3 MiPush, 8 HMS);
 * an arrival (`taskid`, `source`, `type`) or click (`taskid`, `source`) report is added to its list.
 */
class PushBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** Each user's push tokens: uid to (channel to token). */
        val tokens = java.util.concurrent.ConcurrentHashMap<Int, MutableMap<Int, String>>()

        val arrivals = CopyOnWriteArrayList<Report>()
        val clicks = CopyOnWriteArrayList<Report>()
    }

    /** One report: the push's task id, the channel's source code (5 MiPush, 6 JPush, 8 HMS) and its [kind]. */
    data class Report(val uid: Int, val taskId: String?, val source: String?, val kind: String?)

    init {
        server.route("/api/push/token/register") { call ->
            val uid = call.int("uid") ?: 0
            val token = call.param("token")
            val channel = call.int("channel")
            when {
                uid !in server.users.state.users -> BackendServer.fail(1003, "用户不存在")
                token.isNullOrBlank() || channel !in listOf(2, 3, 8) -> BackendServer.fail(1001, "参数错误")
                else -> BackendServer.ok().also { state.tokens.getOrPut(uid) { LinkedHashMap() }[channel!!] = token }
            }
        }
        server.route("/api/push/report/arrive") { call ->
            state.arrivals += Report(call.int("uid") ?: 0, call.param("taskid"), call.param("source"), call.param("type"))
            BackendServer.ok()
        }
        server.route("/api/push/report/click") { call ->
            state.clicks += Report(call.int("uid") ?: 0, call.param("taskid"), call.param("source"), null)
            BackendServer.ok()
        }
    }
}
