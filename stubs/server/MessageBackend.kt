// Stand-in: the one-to-one message part of the app's back end, in memory: messages kept by version, the receiver told
// over the long connection (ConnBackend), intimacy raised in UserBackend's state.
package server

import com.google.gson.JsonObject

/**
 * One-to-one messages. Every message sent gets the next version (which is also its sort key); a fetch answers the
 * messages between the asking uid and `target_id` newer (fetch_type 0) or older (1) than `version_id`, and marks the
 * received ones read. Each message raises the pair's intimacy (a gift by its count) and tells the receiver over the
 * connection (`chat.newmsg`) and both sides their new intimacy (`user.intimacy`).
 */
class MessageBackend(private val server: BackendServer) {
    val state = State()

    class State {
        val messages = ArrayList<Message>()
        var nextVersion = 1L

        /** Each uid's conversations stuck on top (the peers). */
        val sticks = HashMap<Int, MutableSet<Int>>()

        /** Each uid's deleted conversations: the peer and the last version the uid no longer lists. */
        val deleted = HashMap<Int, MutableMap<Int, Long>>()

        /** Who asked whom to verify as a real person (uid to target). */
        val verifyInvites = ArrayList<Pair<Int, Int>>()

        /** The stickers on offer: id, picture, and the word that finds it. */
        val emotions = mutableListOf(
            mapOf("id" to 1, "url" to "", "keyword" to "哈哈"),
            mapOf("id" to 2, "url" to "", "keyword" to "你好"),
            mapOf("id" to 3, "url" to "", "keyword" to "晚安")
        )

        /** The banners an operator set up, by place (7: the message list). */
        val banners = HashMap<Int, MutableList<Map<String, Any?>>>()
    }

    class Message(val msgId: Int, val version: Long, val sender: Int, val receiver: Int, val type: Int, val content: JsonObject) {
        val time = System.currentTimeMillis()
        var read = false

        fun between(a: Int, b: Int) = sender == a && receiver == b || sender == b && receiver == a

        fun toMap(): Map<String, Any?> = mapOf(
            "msg_id" to msgId, "version_id" to version, "sort_key" to version, "update_time" to time, "type" to type,
            "sender" to sender, "receiver" to receiver, "is_del" to false, "read" to if (read) 1 else 0,
            "content" to content
        )
    }

    init {
        server.route("/api/v2/message/send") { call ->
            val uid = call.int("uid") ?: 0
            val target = call.int("target_id") ?: 0
            if (uid !in server.users.state.users || target !in server.users.state.users) {
                return@route BackendServer.fail(1003, "用户不存在")
            }
            val content = call.body.get("content")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val type = call.int("type") ?: 0
            mapOf("dm_error" to 0, "error_msg" to "", "msg" to send(uid, target, type, content).toMap())
        }
        server.route("/api/v2/message/fetch") { call ->
            val uid = call.int("uid") ?: 0
            val target = call.int("target_id") ?: 0
            val version = call.param("version_id")?.toLongOrNull() ?: 0L
            val pair = state.messages.filter { it.between(uid, target) }
            val msgs = if (call.int("fetch_type") == 1) pair.filter { it.version < version }.takeLast(PAGE)
            else pair.filter { it.version > version }.takeLast(PAGE)
            msgs.filter { it.receiver == uid }.forEach { it.read = true }
            mapOf("dm_error" to 0, "error_msg" to "", "msgs" to msgs.map { it.toMap() })
        }
        // The asking uid's conversations, the stuck ones first, then the newest: the peer, the last message and how
        // many are unread. A deleted conversation comes back with the next message.
        server.route("/api/v2/message/conversations") { call ->
            val uid = call.int("uid") ?: 0
            val deleted = state.deleted[uid].orEmpty()
            val sticks = state.sticks[uid].orEmpty()
            val mine = state.messages.filter { it.sender == uid || it.receiver == uid }
            val conversations = mine.groupBy { if (it.sender == uid) it.receiver else it.sender }.mapNotNull { (peer, all) ->
                val msgs = all.filter { it.version > (deleted[peer] ?: 0L) }.ifEmpty { return@mapNotNull null }
                mapOf(
                    "uid" to peer, "last_msg" to msgs.last().toMap(), "stick" to if (peer in sticks) 1 else 0,
                    "unread" to msgs.count { it.receiver == uid && !it.read }, "user" to server.users.state.users[peer]
                )
            }.sortedWith(compareByDescending<Map<String, Any?>> { it["stick"] as Int }
                .thenByDescending { (it["last_msg"] as Map<*, *>)["version_id"] as Long })
            BackendServer.ok(mapOf("conversations" to conversations))
        }
        server.route("/api/v2/message/conversation/stick") { call ->
            val peers = state.sticks.getOrPut(call.int("uid") ?: 0) { HashSet() }
            val target = call.int("target_id") ?: 0
            if (call.int("stick") == 1) peers.add(target) else peers.remove(target)
            BackendServer.ok()
        }
        // Drops the conversation with target_id (all of them for 0) from the asker's list; the peer keeps it.
        server.route("/api/v2/message/conversation/delete") { call ->
            val uid = call.int("uid") ?: 0
            val target = call.int("target_id") ?: 0
            val deleted = state.deleted.getOrPut(uid) { HashMap() }
            state.messages.filter { (it.sender == uid || it.receiver == uid) && (target == 0 || it.between(uid, target)) }
                .forEach { deleted[if (it.sender == uid) it.receiver else it.sender] = it.version }
            BackendServer.ok()
        }
        // Marks what the asker received from target_id (from everyone for 0) read.
        server.route("/api/v2/message/read") { call ->
            val uid = call.int("uid") ?: 0
            val target = call.int("target_id") ?: 0
            state.messages.filter { it.receiver == uid && (target == 0 || it.sender == target) }.forEach { it.read = true }
            BackendServer.ok()
        }
        server.route("/api/link/invite_verify") { call ->
            state.verifyInvites.add((call.int("uid") ?: 0) to (call.int("target_uid") ?: 0))
            BackendServer.ok()
        }
        // The stickers whose word holds the typed keyword.
        server.route("/api/emotion/search") { call ->
            val keyword = call.param("keyword").orEmpty()
            BackendServer.ok(state.emotions.filter { keyword.isNotBlank() && keyword in it["keyword"] as String })
        }
        // A new account may send FREE_MESSAGES messages free: the count left is what it has not sent yet.
        server.route("/api/user/new_package") { call ->
            val uid = call.int("uid") ?: 0
            val left = (FREE_MESSAGES - state.messages.count { it.sender == uid }).coerceAtLeast(0)
            BackendServer.ok(mapOf("package" to mapOf("free_msg_count" to left)))
        }
        server.route("/api/banner/list") { call ->
            BackendServer.ok(mapOf("banners" to state.banners[call.int("position") ?: 0].orEmpty()))
        }
        // Clears the conversation between uid and target_id on both sides.
        server.route("/api/v2/message/clean") { call ->
            val uid = call.int("uid") ?: 0
            val target = call.int("target_id") ?: 0
            state.messages.removeAll { it.between(uid, target) }
            BackendServer.ok()
        }
    }

    /** Keeps a message from [uid] to [target] (as that phone would send it) and tells both sides. */
    fun send(uid: Int, target: Int, type: Int, content: JsonObject): Message {
        val message = Message(state.nextVersion.toInt(), state.nextVersion++, uid, target, type, content)
        state.messages.add(message)
        val gift = content.getAsJsonObject("gift_content")?.get("gift_num")?.asInt ?: 0
        val intimacy = server.users.state.intimacy
        val value = (intimacy["${uid}_$target"] ?: 0) + if (type == GIFT) maxOf(gift, 1) else 1
        intimacy["${uid}_$target"] = value
        intimacy["${target}_$uid"] = value
        server.conn.push(target, mapOf("tp" to "chat.newmsg", "sender" to uid, "version_id" to message.version))
        server.conn.push(target, mapOf("tp" to "user.intimacy", "target_id" to uid, "intimacy" to value, "value" to "$value"))
        server.conn.push(uid, mapOf("tp" to "user.intimacy", "target_id" to target, "intimacy" to value, "value" to "$value"))
        return message
    }

    companion object {
        const val PAGE = 20
        const val GIFT = 4
        const val FREE_MESSAGES = 3
    }
}
