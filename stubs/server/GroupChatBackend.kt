// Stand-in: the group-chat part of the app's back end, in memory: rooms by live id (a family's chat or a public one)
// with their messages, the users in them, mutes and mentions; members hear what happens over the long connection as
// `s.m` messages (`sub` chatgroup.*). The live-room commands the phones send on the connection (join, leave,
// keep-alive, mute, quit) are answered there too.
package server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Group chats. A room is made on first use. A user is in a room (online) from its join command or HTTP keep-alive
 * until its leave command. Each sent message gets the next msgid and goes to everyone in the room
 * (`chatgroup.newmsg`); a message mentioning users (`content.at_users`) counts for each of them and tells them
 * (`chatgroup.newref`). A muted user can't send until the mute ends.
 */
class GroupChatBackend(private val server: BackendServer) {
    val state = State()
    private val gson = Gson()

    class State {
        val rooms = LinkedHashMap<Int, Room>()
        var nextMsgId = 1L

        fun room(liveId: Int) = rooms.getOrPut(liveId) { Room(liveId) }
    }

    class Room(val liveId: Int) {
        val messages = ArrayList<Message>()
        val online = LinkedHashSet<Int>()

        /** uid to the time (ms) their mute ends. */
        val mutedUntil = LinkedHashMap<Int, Long>()

        /** uid to how many messages mentioning them they have not fetched. */
        val refs = LinkedHashMap<Int, Int>()

        /** Who is in the live room: from its enter (c.jr) or heartbeat (c.lka) until its leave (c.lr) or quit (c.hem). */
        val inLive = LinkedHashSet<Int>()

        /** What each user's live-room commands last set: mute (c.mt) and slot. */
        val voiceMuted = LinkedHashMap<Int, Boolean>()
    }

    class Message(val msgId: Long, val type: Int, val sender: Int, val content: JsonObject, val receiver: Int? = null) {
        val time = System.currentTimeMillis()

        /** A red packet's golds still to draw, split in advance, and who drew what (uid to golds), in order. */
        val packetLeft = ArrayList<Int>()
        val draws = LinkedHashMap<Int, Int>()

        fun mentions(uid: Int) = content.getAsJsonArray("at_users")?.any { it.asInt == uid } == true
    }

    init {
        server.route("/api/chatgroup/fetch") { call ->
            val room = synchronized(state) { state.room(call.int("liveid") ?: 0) }
            val version = call.param("version_id")?.toLongOrNull() ?: 0L
            page(synchronized(state) { room.messages.toList() }, version, call.int("fetch_type") ?: 0)
        }
        server.route("/api/chatgroup/fetch_ref") { call ->
            val uid = call.int("uid") ?: 0
            val version = call.param("version_id")?.toLongOrNull() ?: 0L
            synchronized(state) {
                val room = state.room(call.int("liveid") ?: 0)
                room.refs[uid] = 0
                page(room.messages.filter { it.mentions(uid) }, version, call.int("fetch_type") ?: 0)
            }
        }
        server.route("/api/chatgroup/ref_count") { call ->
            val count = synchronized(state) { state.room(call.int("liveid") ?: 0).refs[call.int("uid") ?: 0] ?: 0 }
            BackendServer.ok(mapOf("count" to count))
        }
        server.route("/api/chatgroup/forbid_status") { call ->
            val left = synchronized(state) { secondsMuted(state.room(call.int("liveid") ?: 0), call.int("uid") ?: 0) }
            BackendServer.ok(mapOf("is_forbid" to (left > 0), "countdown_timestamp" to if (left > 0) left else -1))
        }
        server.route("/api/chatgroup/keepalive") { call ->
            synchronized(state) { state.room(call.int("liveid") ?: 0).online += call.int("uid") ?: 0 }
            BackendServer.ok()
        }
        server.route("/api/chatgroup/send") { call ->
            val uid = call.int("uid") ?: 0
            val content = call.body.get("content")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val room = synchronized(state) { state.room(call.int("liveid") ?: 0) }
            val left = synchronized(state) { secondsMuted(room, uid) }
            if (left > 0) return@route BackendServer.fail(5001, "你已被禁言，${left}秒后可发言")
            val packet = content.getAsJsonObject("redpack_content")
            if (packet != null) {
                val golds = packet.get("golds")?.asInt ?: 0
                val num = packet.get("num")?.asInt ?: 0
                val wallet = server.charge.state.gold
                if (num < 1 || golds < num || golds > RED_PACK_MAX_GOLDS || num > RED_PACK_MAX_NUM) {
                    return@route BackendServer.fail(5004, "红包金额或个数不对")
                }
                if ((wallet[uid] ?: 0) < golds) return@route BackendServer.fail(5005, "金币不足，请充值")
                wallet[uid] = wallet.getValue(uid) - golds
                val message = send(room, uid, 6, content) { it.packetLeft += split(golds, num) }
                return@route BackendServer.ok(mapOf("msg" to toMap(message, uid)))
            }
            BackendServer.ok(mapOf("msg" to toMap(send(room, uid, typeOf(content), content))))
        }
        server.route("/api/chatgroup/send_redpack_config") {
            BackendServer.ok(mapOf(
                "max_golds" to RED_PACK_MAX_GOLDS, "max_num" to RED_PACK_MAX_NUM,
                "max_single_golds" to RED_PACK_MAX_GOLDS, "least_single_golds" to 1
            ))
        }
        // Draws the next share of a red packet for the asker, once; the draw goes into the asker's wallet.
        server.route("/api/chatgroup/open_redpack") { call ->
            val uid = call.int("uid") ?: 0
            val message = packet(call) ?: return@route BackendServer.fail(5006, "红包不存在")
            synchronized(state) {
                if (uid in message.draws || message.packetLeft.isEmpty()) return@route BackendServer.ok()
                val gold = message.packetLeft.removeAt(0)
                message.draws[uid] = gold
                server.charge.state.gold[uid] = (server.charge.state.gold[uid] ?: 0) + gold
            }
            BackendServer.ok()
        }
        server.route("/api/chatgroup/redpack_info") { call ->
            val uid = call.int("uid") ?: 0
            val message = packet(call) ?: return@route BackendServer.fail(5006, "红包不存在")
            val best = message.draws.values.maxOrNull()?.takeIf { message.packetLeft.isEmpty() }
            val time = java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA)
            BackendServer.ok(mapOf(
                "redpack_content" to packetOf(message, uid),
                "rec_list" to message.draws.map { (drawer, gold) ->
                    mapOf("user" to server.users.state.users[drawer], "time" to time.format(java.util.Date()),
                        "gold" to gold, "is_best" to (gold == best))
                },
                "rec_desc" to "已领取${message.draws.size}/${message.draws.size + message.packetLeft.size}个"
            ))
        }
        // The room's online users of one gender (0 women, 1 men), a page after version_id (an offset).
        server.route("/api/chatgroup/online_users") { call ->
            val gender = call.int("gender") ?: 0
            val from = call.param("version_id")?.toIntOrNull() ?: 0
            val users = synchronized(state) { state.room(call.int("liveid") ?: 0).online.toList() }
                .mapNotNull { server.users.state.users[it] }.filter { it.gender == gender }
            val page = users.drop(from).take(PAGE)
            BackendServer.ok(mapOf(
                "list" to page.map { mapOf("user" to it) }, "version_id" to from + page.size,
                "has_more" to if (from + page.size < users.size) 1 else 0
            ))
        }
        // Relations for the member list's hello button: a hello sends a greeting message to the target.
        server.route("/api/user/relation") { call ->
            val target = call.int("target_id") ?: 0
            BackendServer.ok(relation(call.int("uid") ?: 0, target))
        }
        server.route("/api/user/greet") { call ->
            val uid = call.int("uid") ?: 0
            val target = call.int("target_id") ?: 0
            if (target !in server.users.state.users) return@route BackendServer.fail(1003, "用户不存在")
            val text = JsonObject().apply { add("text_content", JsonObject().apply { addProperty("content", "你好") }) }
            server.messages.send(uid, target, 1, text)
            BackendServer.ok(relation(uid, target))
        }

        // The live-room commands on the long connection; each is answered to its sender with its seq.
        // The chat's join and keep-alive (c.cg.*) keep the user online; the live room's (c.*) also keep them in it.
        listOf("c.cg.jr", "c.cg.lka").forEach { tp -> server.conn.on(tp) { uid, msg -> answer(uid, msg) { it.online += uid } } }
        server.conn.on("c.cg.lr") { uid, msg -> answer(uid, msg) { it.online -= uid } }
        listOf("c.jr", "c.lka").forEach { tp ->
            server.conn.on(tp) { uid, msg -> answer(uid, msg) { it.online += uid; it.inLive += uid } }
        }
        listOf("c.lr", "c.hem").forEach { tp ->
            server.conn.on(tp) { uid, msg -> answer(uid, msg) { it.online -= uid; it.inLive -= uid } }
        }
        server.conn.on("c.mt") { uid, msg -> answer(uid, msg) { it.voiceMuted[uid] = msg.get("mute")?.asInt == 1 } }
    }

    /** Keeps a message from [uid] in [room] and sends it to everyone in the room, and to the users it mentions. */
    fun send(room: Room, uid: Int, type: Int, content: JsonObject, receiver: Int? = null, made: (Message) -> Unit = {}): Message {
        val (message, mentioned) = synchronized(state) {
            val message = Message(state.nextMsgId++, type, uid, content, receiver).also(made)
            room.messages += message
            val mentioned = room.messages.last().content.getAsJsonArray("at_users")?.map { it.asInt }.orEmpty()
                .filter { it != uid }.distinct()
            mentioned.forEach { room.refs[it] = (room.refs[it] ?: 0) + 1 }
            message to mentioned.map { it to room.refs.getValue(it) }
        }
        val listeners = synchronized(state) { room.online.toSet() } + uid
        listeners.forEach { push(it, room, "chatgroup.newmsg", "msg" to toMap(message, it)) }
        mentioned.forEach { (target, count) -> push(target, room, "chatgroup.newref", "count" to count) }
        return message
    }

    /** Tells [uid] over the connection, as an `s.m` message of [room] with [sub]. */
    fun push(uid: Int, room: Room, sub: String, vararg fields: Pair<String, Any?>) {
        server.conn.push(uid, mapOf("tp" to "s.m", "sub" to sub, "liveid" to "${room.liveId}") + fields)
    }

    fun secondsMuted(room: Room, uid: Int): Int =
        (((room.mutedUntil[uid] ?: 0L) - System.currentTimeMillis() + 999) / 1000).toInt().coerceAtLeast(0)

    /** [message] as [viewer] sees it: a red packet tells what they drew. */
    fun toMap(message: Message, viewer: Int = 0): Map<String, Any?> = mapOf(
        "msgid" to message.msgId, "type" to message.type, "time" to message.time,
        "send_user" to server.users.state.users[message.sender],
        "receive_user" to message.receiver?.let { server.users.state.users[it] },
        "content" to gson.toJson(
            if (message.type != 6) message.content
            else message.content.deepCopy().apply { add("redpack_content", gson.toJsonTree(packetOf(message, viewer))) }
        )
    )

    private fun packet(call: BackendServer.Call): Message? = synchronized(state) {
        state.room(call.int("liveid") ?: 0).messages.firstOrNull { it.msgId == call.param("msgid")?.toLongOrNull() && it.type == 6 }
    }

    private fun packetOf(message: Message, viewer: Int): Map<String, Any?> {
        val sent = message.content.getAsJsonObject("redpack_content")
        val drawn = message.draws[viewer]
        val status = when {
            drawn != null -> 1
            System.currentTimeMillis() - message.time > RED_PACK_LIFE_MS -> 2
            message.packetLeft.isEmpty() -> 3
            else -> 0
        }
        return mapOf(
            "content" to sent.get("content")?.asString.orEmpty(), "golds" to (sent.get("golds")?.asInt ?: 0),
            "num" to (sent.get("num")?.asInt ?: 0), "earn_golds" to (drawn ?: 0),
            "title" to "${server.users.state.users[message.sender]?.nick.orEmpty()}的红包", "status" to status,
            "status_content" to when (status) { 2 -> "红包已过期"; 3 -> "红包已被抢完"; else -> "" }
        )
    }

    /** [golds] in [num] random shares of at least 1 each. */
    private fun split(golds: Int, num: Int): List<Int> {
        val cuts = (1 until golds).shuffled().take(num - 1).sorted()
        return (listOf(0) + cuts + golds).zipWithNext { a, b -> b - a }
    }

    private fun page(messages: List<Message>, version: Long, fetchType: Int): Map<String, Any?> {
        // Older than version_id 0 is the newest page.
        val side = if (fetchType == 1) messages.filter { version == 0L || it.msgId < version } else messages.filter { it.msgId > version }
        val msgs = side.takeLast(PAGE)
        return BackendServer.ok(mapOf("msgs" to msgs.map(::toMap), "has_more" to if (side.size > msgs.size) 1 else 0))
    }

    private fun typeOf(content: JsonObject): Int = when {
        content.has("redpack_content") -> 6
        content.has("gift_content") -> 4
        content.has("emotion") -> 3
        content.getAsJsonObject("image")?.get("url")?.asString.isNullOrEmpty().not() -> 2
        else -> 1
    }

    private fun relation(uid: Int, target: Int) = mapOf(
        "target_id" to target,
        "greet" to if (server.messages.state.messages.any { it.sender == uid && it.receiver == target }) 1 else 0
    )

    private fun answer(uid: Int, msg: JsonObject, change: (Room) -> Unit) {
        val liveId = msg.get("liveid")?.let(::asInt) ?: return
        val room = synchronized(state) { state.room(liveId).also(change) }
        push(uid, room, "ack", "cmd" to msg.get("tp")?.asString, "seq" to msg.get("seq")?.asLong, "err" to 0)
    }

    private fun asInt(e: JsonElement): Int? = runCatching { e.asString.toInt() }.getOrNull()

    // The family chat's part: the users asking to join each family (fid to uids, oldest first).
    val familyApplies = LinkedHashMap<Int, MutableList<Int>>()

    init {
        // FamilyService.applyList: a page of family fid's requests to join from offset.
        server.route("/api/family/apply_list") { call ->
            val from = (call.int("offset") ?: 0).coerceAtLeast(0)
            val uids = synchronized(state) { familyApplies[call.int("fid") ?: 0].orEmpty().toList() }
            BackendServer.ok(mapOf("list" to uids.drop(from).take(PAGE).mapNotNull { server.users.state.users[it] }
                .map(server.families::member)))
        }
    }

    companion object {
        const val PAGE = 20
        const val RED_PACK_MAX_GOLDS = 500
        const val RED_PACK_MAX_NUM = 100
        const val RED_PACK_LIFE_MS = 24 * 60 * 60 * 1000L
        const val FORBID_MS = 60 * 60 * 1000L
    }

    // Family chat members: roles, the member list, mutes and kicks. A family's chat has the family's id as live id.
    // Ranks: 1 owner, 2 deputy, 3 elder, 127 member; a manager (1 to 3) acts only on members ranked below them.

    /** The deputies and elders of each family: fid to uid to role. */
    private val familyRoles = LinkedHashMap<Int, LinkedHashMap<Int, Int>>()

    fun roleOf(family: FamilyBackend.Family, uid: Int): Int =
        if (uid == family.owner) 1 else familyRoles[family.fid]?.get(uid) ?: 127

    private fun outranks(family: FamilyBackend.Family, uid: Int, target: Int) =
        target in family.members && roleOf(family, uid) in 1..3 && roleOf(family, uid) < roleOf(family, target)

    private fun familyOf(call: BackendServer.Call) = server.families.state.families[call.int("liveid") ?: call.int("fid")]

    private fun memberOf(family: FamilyBackend.Family, uid: Int): Map<String, Any?>? = server.users.state.users[uid]?.let {
        server.families.member(it) + mapOf("role" to roleOf(family, uid), "is_creator" to if (uid == family.owner) 1 else 0)
    }

    init {
        // ChatGroupService.fetchMemberPermission: the asker's and target_uid's roles and mutes in the family's chat.
        server.route("/api/chatgroup/member_permission") { call ->
            val family = familyOf(call) ?: return@route BackendServer.fail(2001, "家族不存在")
            val room = synchronized(state) { state.room(family.fid) }
            fun permission(uid: Int) = mapOf("role" to roleOf(family, uid), "is_forbidden" to if (secondsMuted(room, uid) > 0) 1 else 0)
            BackendServer.ok(mapOf("user_permission" to permission(call.int("uid") ?: 0),
                "member_permission" to permission(call.int("target_uid") ?: 0)))
        }
        // ChatGroupService.getChatGroupMembers: page `page` (from 1) of the ordinary members; the first also names
        // the owner, the deputies and the elders.
        server.route("/api/chatgroup/members") { call ->
            val family = familyOf(call) ?: return@route BackendServer.fail(2001, "家族不存在")
            val page = (call.int("page") ?: 1).coerceAtLeast(1)
            val byRole = family.members.filter { it != family.owner }.groupBy { roleOf(family, it) }
            val members = byRole[127].orEmpty()
            fun rows(uids: List<Int>?) = uids.orEmpty().mapNotNull { memberOf(family, it) }
            BackendServer.ok(mapOf(
                "creator" to memberOf(family, family.owner),
                "deputies" to if (page == 1) rows(byRole[2]) else null, "elders" to if (page == 1) rows(byRole[3]) else null,
                "members" to rows(members.drop((page - 1) * PAGE).take(PAGE)),
                "has_more" to if (page * PAGE < members.size) 1 else 0
            ))
        }
        // ChatGroupService.setChatGroupRole: the owner names deputies and elders (127 takes the role away); a deputy
        // names or removes elders.
        server.route("/api/chatgroup/set_role") { call ->
            val family = familyOf(call) ?: return@route BackendServer.fail(2001, "家族不存在")
            val uid = call.int("uid") ?: 0
            val target = call.int("target_uid") ?: 0
            val role = call.int("role") ?: 0
            val own = roleOf(family, uid)
            if (role !in listOf(2, 3, 127) || !outranks(family, uid, target) || (own == 2 && role == 2) || own == 3) {
                return@route BackendServer.fail(2008, "无权设置该成员")
            }
            val roles = familyRoles.getOrPut(family.fid) { LinkedHashMap() }
            if (role == 127) roles -= target else roles[target] = role
            BackendServer.ok()
        }
        // ChatGroupService.updateMemberForbidden: a manager mutes (forbidden 1, for FORBID_MS) or unmutes target_uid,
        // who hears it over the connection.
        server.route("/api/chatgroup/forbid") { call ->
            val family = familyOf(call) ?: return@route BackendServer.fail(2001, "家族不存在")
            val target = call.int("target_uid") ?: 0
            if (!outranks(family, call.int("uid") ?: 0, target)) return@route BackendServer.fail(2009, "无权禁言该成员")
            val room = synchronized(state) { state.room(family.fid) }
            if (call.int("forbidden") == 1) {
                synchronized(state) { room.mutedUntil[target] = System.currentTimeMillis() + FORBID_MS }
                push(target, room, "chatgroup.forbid", "countdown_timestamp" to secondsMuted(room, target))
            } else {
                synchronized(state) { room.mutedUntil -= target }
                push(target, room, "chatgroup.cancelforbid")
            }
            BackendServer.ok()
        }
        // ChatGroupService.delFamilyMember: a manager kicks target_uid out of the family (and its chat); black_list 1
        // also puts them on the family's blacklist.
        server.route("/api/chatgroup/del_member") { call ->
            val family = familyOf(call) ?: return@route BackendServer.fail(2001, "家族不存在")
            val target = call.int("target_uid") ?: 0
            if (!outranks(family, call.int("uid") ?: 0, target)) return@route BackendServer.fail(2010, "无权踢出该成员")
            family.members -= target
            familyRoles[family.fid]?.remove(target)
            server.users.state.familyOf.remove(target, family.fid)
            server.families.state.joinedChats[target]?.remove(family.fid)
            synchronized(state) { state.room(family.fid).run { online -= target; mutedUntil -= target } }
            if (call.int("black_list") == 1) family.blacklist[target] = System.currentTimeMillis() / 1000
            BackendServer.ok()
        }
    }
}
