// Stand-in: the gift part of the app's back end, in memory: the gifts on offer, and sending one, which costs the
// sender's coins (ChargeBackend's wallets) and lands in the one-to-one chat as a gift message (MessageBackend), or
// in the group chat it names (GroupChatBackend).
package server

import com.google.gson.Gson
import com.google.gson.JsonObject

/** Gifts on offer; a sent gift is paid from the sender's coins and delivered as a gift message. */
class GiftBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** The gifts on offer, in the order the wall lists them. */
        val gifts = mutableListOf(Gift(1, "玫瑰", 10), Gift(2, "爱心", 52), Gift(3, "钻戒", 520))
    }

    class Gift(val id: Int, val name: String, val gold: Int, val image: String = "")

    init {
        server.route("/api/gift/list") { BackendServer.ok(state.gifts) }
        // [num] of gift [gift_id] from uid to [receiver]: refused (1001) when unknown, 1005 when the coins fall short.
        server.route("/api/gift/send") { call ->
            val uid = call.int("uid") ?: 0
            val receiver = call.int("receiver") ?: 0
            val num = (call.int("num") ?: 1).coerceAtLeast(1)
            val gift = state.gifts.firstOrNull { it.id == call.int("gift_id") }
            if (gift == null || receiver !in server.users.state.users) return@route BackendServer.fail(1001, "礼物不存在")
            val wallet = server.charge.state.gold
            val cost = gift.gold * num
            if ((wallet[uid] ?: 0) < cost) return@route BackendServer.fail(1005, "金币不足")
            wallet[uid] = (wallet[uid] ?: 0) - cost
            val msg = mapOf("gift_id" to gift.id, "gift_name" to gift.name, "gift_num" to num, "sender" to uid, "receiver" to receiver,
                "type" to (call.int("combo") ?: 0))
            val content = JsonObject().apply { add("gift_content", Gson().toJsonTree(msg)) }
            // Sent in a group chat (liveid): everyone in the room hears it as a gift message to [receiver].
            val liveId = call.int("liveid")
            if (liveId == null) server.messages.send(uid, receiver, MessageBackend.GIFT, content)
            else server.groupChats.send(synchronized(server.groupChats.state) { server.groupChats.state.room(liveId) },
                uid, MessageBackend.GIFT, content, receiver)
            BackendServer.ok(mapOf("msg" to msg))
        }
    }
}
