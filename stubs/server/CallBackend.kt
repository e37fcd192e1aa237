// Stand-in: the calling part of the app's back end (one-to-one video and voice calls), in memory. It keeps who calls
// whom, relays each step to both phones over the long connection (ConnBackend) and takes the caller's fee from the
// wallet that ChargeBackend keeps.
package server

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Calls between two users. A call rings until the callee answers or refuses, the caller cancels or [State.ringMillis]
 * pass; once answered both sides get the room and their links (`link`), then `connect`, and the caller pays a minute's
 * price at once and at each further minute; either side's stop ends it for the other. Call types: 0 voice, 1 video,
 * 2 voice speed match, 3 video speed match, 4 video date. Each step reaches a phone as `{"tp":"link","sub":..}`; a new
 * call reaches the callee as the push `{"tp":"push","type":"call","busi_type":"video.call",..}`.
 */
class CallBackend(private val server: BackendServer) {
    val state = State()
    private val clock = Executors.newSingleThreadScheduledExecutor { Thread(it, "calls").apply { isDaemon = true } }

    class State {
        /** The calls ringing or running; a user is in one at most. */
        val calls = mutableListOf<Call>()

        /** Coins a minute by kind (the chat's call sheet's item types): 0 voice, 1 video. */
        val prices = linkedMapOf(0 to 10, 1 to 20)

        /** How long a call rings before it times out. */
        var ringMillis = 60_000L

        /** The marquee texts the call screens run. */
        var videoMarquee = "文明聊天，禁止涉黄涉政"
        var voiceMarquee = "文明聊天，禁止涉黄涉政"

        /** Each user's beauty levels, as the app saved them (uid to the JSON it sent). */
        val beauty = LinkedHashMap<Int, Map<String, Any?>>()

        var nextRoom = 1
    }

    /** [room] is the room it links in, a new one when null. */
    class Call(val caller: Int, val callee: Int, val type: Int, val room: String? = null) {
        /** The room, once answered. */
        var live: String? = null

        /** Coins the caller has paid so far. */
        var fee = 0

        val isVoice get() = type == 0 || type == 2
    }

    init {
        server.route("/api/calling/call") { call -> start(call.int("uid") ?: 0, call.int("target_uid") ?: 0, call.int("call_type") ?: 0) }
        server.route("/api/calling/video_speed_call") { call -> start(call.int("uid") ?: 0, call.int("target_uid") ?: 0, 3) }
        server.route("/api/calling/voice_speed_call") { call -> start(call.int("uid") ?: 0, call.int("target_uid") ?: 0, 2) }
        server.route("/api/calling/resp_call") { call -> respond(call.int("resp_uid") ?: 0, call.int("resp_code") ?: 1) }
        server.route("/api/calling/stop_call") { call -> stop(call.int("uid") ?: 0) }
        // The call waiting for uid, with its caller's profile; none gives empty data.
        server.route("/api/calling/check_wait_status") { call ->
            val uid = call.int("uid") ?: 0
            val waiting = synchronized(state) { state.calls.firstOrNull { it.callee == uid && it.live == null } }
            BackendServer.ok(waiting?.let { mapOf("call_type" to it.type, "target_user" to profile(it.caller)) } ?: emptyMap<String, Any>())
        }
        // LinkApiService.getLinkFinancial: what a minute with that user costs, by kind.
        // LinkRequests.requestLink: uid, once their phone is bound (else 4), calls target_uid as [start] does.
        server.route("/api/link/invite") { call ->
            val caller = server.users.state.users[call.int("uid") ?: 0] ?: return@route BackendServer.fail(1003, "用户不存在")
            if (caller.phone.isEmpty()) BackendServer.ok(mapOf("success" to 4))
            else start(caller.id, call.int("target_uid") ?: 0, call.int("type") ?: 1)
        }
        server.route("/api/link/financial") {
            BackendServer.ok(mapOf("show_cost" to true, "items" to state.prices.map { (type, cost) ->
                mapOf("type" to type, "cost" to cost, "enable" to 1, "name" to if (type == 0) "语音通话" else "视频通话")
            }))
        }
        // LinkApiService.getBeautyConfig / saveBeautyConfig: the user's levels, the panel's defaults until saved.
        server.route("/api/link/beauty_config") { call ->
            val uid = call.int("uid") ?: 0
            if (call.method == "POST") {
                state.beauty[uid] = call.body.entrySet().associate { it.key to it.value.toString() }
                BackendServer.ok()
            } else BackendServer.ok(state.beauty[uid])
        }
        server.route("/api/link/copywrite") {
            BackendServer.ok(mapOf("voice_marquee" to state.voiceMarquee, "video_marquee" to state.videoMarquee))
        }
    }

    /** [caller] calls [target]: `success` 0 rings, 5 the caller's coins don't pay a minute, 1 either is busy. */
    fun start(caller: Int, target: Int, type: Int, room: String? = null): Map<String, Any?> = synchronized(state) {
        val profile = server.users.state.users[target] ?: return BackendServer.fail(1003, "用户不存在")
        if (state.calls.any { it.caller in listOf(caller, target) || it.callee in listOf(caller, target) }) {
            return BackendServer.ok(mapOf("success" to 1, "fail_msg" to "对方正在通话中，请稍后再试"))
        }
        val call = Call(caller, target, type, room)
        if ((server.charge.state.gold[caller] ?: 0) < price(call)) {
            return BackendServer.ok(mapOf("success" to 5, "fail_msg" to "金币不足，请先充值哦"))
        }
        state.calls += call
        val nick = server.users.state.users[caller]?.nick.orEmpty()
        server.conn.push(
            profile.id, mapOf(
                "tp" to "push", "type" to "call", "busi_type" to "video.call", "sender" to caller,
                "timestamp" to System.currentTimeMillis(), "link" to "",
                "alert" to mapOf("title" to "$nick 邀请你${if (call.isVoice) "语音" else "视频"}通话", "body" to "", "image" to "")
            )
        )
        clock.schedule({
            synchronized(state) {
                if (call in state.calls && call.live == null) {
                    state.calls -= call
                    link(call.caller, "timeout", "对方暂时无法接听")
                    link(call.callee, "timeout")
                }
            }
        }, state.ringMillis, TimeUnit.MILLISECONDS)
        BackendServer.ok(mapOf("success" to 0))
    }

    /** [uid] answers the call ringing for them: [code] 0 accepts (the call links), anything else refuses. */
    fun respond(uid: Int, code: Int): Map<String, Any?> = synchronized(state) {
        val call = state.calls.firstOrNull { it.callee == uid && it.live == null }
            ?: return BackendServer.ok(mapOf("success" to 1, "fail_msg" to "通话已结束"))
        if (code != 0) {
            state.calls -= call
            link(call.caller, "refuse", "对方拒绝了你的通话邀请")
            return BackendServer.ok(mapOf("success" to 0))
        }
        val live = call.room ?: "room${state.nextRoom++}"
        call.live = live
        val users = listOf(call.caller, call.callee).mapIndexed { slot, id ->
            mapOf("uid" to id, "draw" to "zego://$live/$id", "mix" to "zego://$live/$id", "slot" to slot)
        }
        val timer = if (call.type == 2 || call.type == 3) 180 else 0
        for (id in listOf(call.caller, call.callee)) {
            link(id, "link", extra = mapOf("live" to live, "slot" to users.first { it["uid"] == id }["slot"], "users" to users))
            link(id, "connect", extra = mapOf("timer" to timer))
        }
        charge(call)
        BackendServer.ok(mapOf("success" to 0))
    }

    /** [uid] leaves their call: a ringing one is cancelled (or refused by the callee), a running one ends for the other. */
    fun stop(uid: Int): Map<String, Any?> = synchronized(state) {
        val call = state.calls.firstOrNull { it.caller == uid || it.callee == uid } ?: return BackendServer.ok()
        state.calls -= call
        val other = if (call.caller == uid) call.callee else call.caller
        when {
            call.live != null -> link(other, "end", "对方已挂断", mapOf("from" to "other"))
            uid == call.caller -> link(other, "cancel", "对方已取消")
            else -> link(other, "refuse", "对方拒绝了你的通话邀请")
        }
        BackendServer.ok()
    }

    /** The caller pays this minute, and the next one a minute later; a caller who can't pay ends the call. */
    private fun charge(call: Call) {
        if (call !in state.calls) return
        val price = price(call)
        val gold = server.charge.state.gold[call.caller] ?: 0
        if (gold < price) {
            state.calls -= call
            link(call.caller, "end", "金币不足，通话已结束", mapOf("from" to "server"))
            link(call.callee, "end", "对方金币不足，通话已结束", mapOf("from" to "server"))
            return
        }
        server.charge.state.gold[call.caller] = gold - price
        call.fee += price
        link(call.caller, "fee", "本分钟扣除${price}金币")
        clock.schedule({ synchronized(state) { charge(call) } }, 60, TimeUnit.SECONDS)
    }

    /** A date (type 4) costs what the woman asks; other calls their kind's price. */
    private fun price(call: Call) =
        if (call.type == 4) server.dates.state.settings[call.callee]?.price ?: 0 else state.prices[if (call.isVoice) 0 else 1] ?: 0

    private fun link(uid: Int, sub: String, content: String = "", extra: Map<String, Any?> = emptyMap()) =
        server.conn.push(uid, mapOf("tp" to "link", "sub" to sub, "content" to content) + extra)

    private fun profile(uid: Int): Map<String, Any?> = server.users.state.users[uid]?.let {
        mapOf("id" to it.id, "nick" to it.nick, "portrait" to it.portrait, "gender" to it.gender)
    } ?: emptyMap()
}
