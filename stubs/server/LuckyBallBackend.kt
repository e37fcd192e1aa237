// Stand-in: the lucky ball ("缘分绣球") part of the app's back end, in memory, over UserBackend's profiles.
package server

/**
 * The lucky ball: a user who has not thrown one today sees the message tab's entrance while users of the other
 * gender are there to catch it; `users` offers up to ten of them (5003 until the thrower is verified), `send` marks
 * the ball thrown (the voice itself goes through the one-to-one messages).
 */
class LuckyBallBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** The uids that have thrown their ball. */
        val thrown = HashSet<Int>()
    }

    private fun catchers(uid: Int): List<UserBackend.Profile> {
        val me = server.users.state.users[uid] ?: return emptyList()
        return server.users.state.users.values.filter {
            it.id != uid && it.gender != UserBackend.GENDER_UNSET && it.gender != me.gender
        }.take(10)
    }

    init {
        server.route("/api/lucky_ball/entrance") { call ->
            val uid = call.int("uid") ?: 0
            BackendServer.ok(mapOf("show" to (uid !in state.thrown && catchers(uid).isNotEmpty())))
        }
        server.route("/api/lucky_ball/users") { call ->
            val uid = call.int("uid") ?: 0
            if (server.users.state.users[uid]?.authentication != 1) {
                return@route BackendServer.fail(5003, "请先完成真人认证")
            }
            BackendServer.ok(mapOf("users" to catchers(uid).map { mapOf("id" to it.id, "nick" to it.nick, "portrait" to it.portrait, "gender" to it.gender) }))
        }
        server.route("/api/lucky_ball/send") { call ->
            state.thrown.add(call.int("uid") ?: 0)
            BackendServer.ok()
        }
    }
}
