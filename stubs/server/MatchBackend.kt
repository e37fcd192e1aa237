// Stand-in: the speed-match part of the app's back end, in memory: the users waiting for a video or a voice match,
// kept while their long-connection heartbeats come; two waiting users of opposite gender are paired and each told
// the pairing (`c.video.match`, the man as the sender who places the call through CallBackend's start).
package server

/**
 * Speed matches. A premise check passes for a user with a chosen gender and a voice card or verification (else 5003); a man also needs the coins of a minute of
 * the match's call kind. do_video_match/do_match put the user in the queue and pair them at once with the longest
 * waiting user of the other gender; a user whose heartbeat stays away [State.silentMillis] leaves the queue.
 */
class MatchBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** The users waiting, by queue (video, voice): uid to the time (ms) of their last sign of life. */
        val video = LinkedHashMap<Int, Long>()
        val voice = LinkedHashMap<Int, Long>()

        var silentMillis = 30_000L
    }

    init {
        server.route("/api/matching/do_video_match_check") { call -> check(call.int("uid") ?: 0, 1) }
        server.route("/api/matching/do_match_check") { call -> check(call.int("uid") ?: 0, 0) }
        server.route("/api/matching/do_video_match") { call -> join(call.int("uid") ?: 0, state.video) }
        server.route("/api/matching/do_match") { call -> join(call.int("uid") ?: 0, state.voice) }
        server.route("/api/matching/stop_video_match") { call -> leave(call.int("uid") ?: 0, state.video) }
        server.route("/api/matching/stop") { call -> leave(call.int("uid") ?: 0, state.voice) }
        server.conn.on("c.video.match.heartbeat") { uid, _ ->
            synchronized(state) { for (queue in listOf(state.video, state.voice)) if (uid in queue) queue[uid] = System.currentTimeMillis() }
        }
    }

    /** Whether [uid] may match for calls of price kind [kind] (0 voice, 1 video). */
    private fun check(uid: Int, kind: Int): Map<String, Any?> {
        val user = server.users.state.users[uid] ?: return BackendServer.fail(1003, "用户不存在")
        if (user.gender != 0 && user.gender != 1) return BackendServer.fail(1004, "请先选择性别")
        if (user.authentication != 1 && uid !in server.profile.state.voiceCards) return BackendServer.fail(5003, "请先录制语音签名或完成真人认证")
        if (user.gender == 1 && (server.charge.state.gold[uid] ?: 0) < (server.calls.state.prices[kind] ?: 0)) {
            return BackendServer.fail(5, "金币不足，请先充值哦")
        }
        return BackendServer.ok(emptyMap<String, Any?>())
    }

    /** Puts [uid] in [queue] and pairs them if someone of the other gender waits. */
    fun join(uid: Int, queue: LinkedHashMap<Int, Long>): Map<String, Any?> = synchronized(state) {
        val user = server.users.state.users[uid] ?: return BackendServer.fail(1003, "用户不存在")
        val now = System.currentTimeMillis()
        queue.entries.removeAll { now - it.value > state.silentMillis }
        queue.remove(uid)
        val other = queue.keys.firstOrNull { server.users.state.users[it]?.gender == 1 - user.gender }
        if (other == null) {
            queue[uid] = now
        } else {
            queue.remove(other)
            val (sender, receiver) = if (user.gender == 1) uid to other else other to uid
            val message = mapOf("tp" to "c.video.match", "sendUser" to mapOf("id" to sender), "receiveUser" to mapOf("id" to receiver))
            server.conn.push(sender, message)
            server.conn.push(receiver, message)
        }
        BackendServer.ok()
    }

    private fun leave(uid: Int, queue: LinkedHashMap<Int, Long>): Map<String, Any?> = synchronized(state) {
        queue.remove(uid)
        BackendServer.ok()
    }
}
