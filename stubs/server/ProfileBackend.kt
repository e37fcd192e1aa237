// Stand-in: the account-settings part of the app's back end (phone binding, privacy switches, cancellation, raw app
// configs, version check, log reports, profile visitors, the VIP page, voice cards
// and their likes), in memory.
package server

import java.net.URL

/** Settings endpoints; calls name their user by `uid`. */
class ProfileBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** Each user's privacy switches: uid to kind ("profile", "gift", "level", "effect") to hidden. */
        val hidden = LinkedHashMap<Int, MutableMap<String, Boolean>>()

        /** Raw app configs by key, as `get_raw` answers them. */
        val rawConfigs = LinkedHashMap<String, Any>()

        /** The newest app version: code, name, where to get it and what is new. */
        var latestVersion = Version(1, "1.0.0", "", "")

        /** Uploaded log urls the app reported, with the uid that reported them. */
        val logReports = mutableListOf<Pair<Int, String>>()

        /** Whom each user has blocked: uid to blocked uids. */
        val blacks = LinkedHashMap<Int, MutableSet<Int>>()

        /** Reports of users: reporter, reported and reason. */
        val reports = mutableListOf<Triple<Int, Int, String>>()

        /** Users with a voice card, and those whose card is still under review. */
        val voiceCards = LinkedHashSet<Int>()
        val voiceCardsInReview = LinkedHashSet<Int>()

        /** Voice cards by id; a user with one is also in [voiceCards]. */
        val cards = LinkedHashMap<Int, Card>()
        var nextCardId = 1

        /** Pairs ("smaller uid_larger uid") whose mutual like's heartbeat has played. */
        val heartBeats = LinkedHashSet<String>()

        /** Who visited each user's profile: uid to visitor to their visits. */
        val visits = LinkedHashMap<Int, LinkedHashMap<Int, Visits>>()
    }

    /** A voice card: owner, picture, status (0 shown, 1 in review, 2 deleted) and its likers with when they liked it. */
    class Card(val id: Int, val uid: Int, val pic: String, var status: Int = 0, val likes: LinkedHashMap<Int, Long> = LinkedHashMap())

    /** How often a visitor opened a profile, and when last (epoch ms). */
    class Visits(var times: Int, var last: Long)

    class Version(val code: Int, val name: String, val url: String, val desc: String)

    init {
        blacklist()
        visitors()
        cards()
        // The diagnosis checks this stand-in itself: its host and a sample download from it.
        state.rawConfigs["network_diagnose_config_android_deep"] = mapOf(
            "ping_list" to listOf(URL(server.url).host), "ping_times" to 1, "ping_interval" to 500,
            "http_download_list" to listOf(mapOf("url" to "${server.url}/api/public/speed_sample", "max_data_size" to SAMPLE_SIZE, "max_duration" to 5000))
        )
        server.route("/api/public/speed_sample") { "x".repeat(SAMPLE_SIZE) }
        // BindPhoneRepository: an account made by phone login has its phone bound; others have one once they bind it.
        server.route("/api/user/bind_status") { call ->
            val user = server.users.state.users[call.int("uid") ?: 0] ?: return@route missing()
            BackendServer.ok(mapOf("bind" to user.phone.isNotEmpty(), "phone" to user.phone))
        }
        // UserStatusApi: GET reads a switch, POST sets it from `hide`.
        for (kind in listOf("profile", "gift", "level", "effect")) {
            server.route("/api/user/privacy/$kind") { call ->
                val uid = call.int("uid") ?: 0
                if (uid !in server.users.state.users) return@route missing()
                val switches = state.hidden.getOrPut(uid) { LinkedHashMap() }
                if (call.method == "POST") {
                    val hide = call.int("hide")
                    if (hide != 0 && hide != 1) return@route BackendServer.fail(1007, "参数错误")
                    switches[kind] = hide == 1
                }
                BackendServer.ok(mapOf("hide" to if (switches[kind] == true) 1 else 0))
            }
        }
        // UserCancellationActivity: the account of uid is gone, its sessions with it.
        server.route("/user/account/unregister") { call ->
            val uid = call.int("uid") ?: 0
            server.users.state.users.remove(uid) ?: return@route missing()
            server.users.state.sessions.values.removeIf { it.uid == uid }
            BackendServer.ok()
        }
        // SettingActivity's network diagnosis: the raw config under `key`.
        server.route("/api/appconfig/get_raw") { call ->
            val config = state.rawConfigs[call.param("key").orEmpty()] ?: return@route BackendServer.fail(1008, "配置不存在")
            BackendServer.ok(config)
        }
        // AppUpdateUtils: whether a version newer than `version_code` is out.
        server.route("/api/public/check_version") { call ->
            val latest = state.latestVersion
            val newer = latest.code > (call.int("version_code") ?: 0)
            BackendServer.ok(mapOf("has_update" to newer, "version" to latest.name, "url" to latest.url, "desc" to latest.desc))
        }
        // LogReportModel: where the user's uploaded log lies.
        server.route("/api/log/report") { call ->
            val url = call.param("url")
            if (url.isNullOrEmpty() || url !in server.users.state.uploads) return@route BackendServer.fail(1005, "日志不存在")
            state.logReports += (call.int("uid") ?: 0) to url
            BackendServer.ok()
        }
    }

    private fun blacklist() {
        // PBlockReport and the chat: whether uid blocked target_uid, and blocking or unblocking them.
        server.route("/api/user/black/stat") { call ->
            val uid = call.int("uid") ?: 0
            // The chat asks for several `ids` at once: each one's stat, 1 when blocked.
            val ids = call.body.getAsJsonArray("ids")?.map { it.asInt }.orEmpty()
            BackendServer.ok(mapOf("blocked" to (call.int("target_uid") in state.blacks[uid].orEmpty()),
                "user" to ids.map { mapOf("uid" to it, "stat" to if (it in state.blacks[uid].orEmpty()) 1 else 0) }))
        }
        for (action in listOf("add", "remove")) {
            server.route("/api/user/black/$action") { call ->
                val uid = call.int("uid") ?: 0
                val target = call.int("target_uid") ?: 0
                if (uid !in server.users.state.users || target !in server.users.state.users) return@route missing()
                val blocked = state.blacks.getOrPut(uid) { LinkedHashSet() }
                if (action == "add") blocked += target else blocked -= target
                BackendServer.ok()
            }
        }
        server.route("/api/user/report") { call ->
            val target = call.int("target_uid") ?: 0
            if (target !in server.users.state.users) return@route missing()
            state.reports += Triple(call.int("uid") ?: 0, target, call.param("reason").orEmpty())
            BackendServer.ok()
        }
        // UserMedalRepository (UserHonorsParam): who of `uids` has a voice card; with card_include_audit 1, cards
        // under review count.
        server.route("/api/user/honors") { call ->
            val uids = com.google.gson.Gson().fromJson(call.param("uids") ?: "[]", IntArray::class.java)
            val withAudit = call.int("card_include_audit") == 1
            BackendServer.ok(mapOf("list" to uids.map { uid ->
                mapOf("uid" to uid, "has_card" to (uid in state.voiceCards || (withAudit && uid in state.voiceCardsInReview)))
            }))
        }
    }

    /** [visitor] opened [uid]'s profile. */
    fun visit(visitor: Int, uid: Int) {
        val visits = state.visits.getOrPut(uid) { LinkedHashMap() }.getOrPut(visitor) { Visits(0, 0) }
        visits.times++
        visits.last = System.currentTimeMillis()
    }

    /** Makes a voice card of [uid] showing [pic]; answers it. */
    fun addCard(uid: Int, pic: String): Card = Card(state.nextCardId++, uid, pic).also {
        state.cards[it.id] = it
        state.voiceCards += uid
    }

    private fun cards() {
        // LikeService: the likes of uid's cards, the latest first, a page from `offset`.
        server.route("/api/card/liked_list") { call ->
            val uid = call.int("uid") ?: 0
            if (uid !in server.users.state.users) return@route missing()
            val likes = state.cards.values.filter { it.uid == uid }
                .flatMap { card -> card.likes.map { (liker, time) -> Triple(card, liker, time) } }.sortedByDescending { it.third }
            val offset = call.int("offset") ?: 0
            BackendServer.ok(mapOf("total" to likes.size, "like_list" to likes.drop(offset).take(PAGE).map { (card, liker, time) ->
                val user = server.users.state.users[liker]
                mapOf("card_id" to card.id, "card_pic" to card.pic, "card_like_num" to card.likes.size, "timestamp" to time,
                    "user" to mapOf("id" to liker, "nick" to user?.nick, "portrait" to user?.portrait, "isVip" to user?.isVip,
                        "authentication" to user?.authentication))
            }))
        }
        // CardManager: one card with its owner.
        server.route("/api/card/info") { call ->
            val card = state.cards[call.int("card_id") ?: 0] ?: return@route BackendServer.fail(1009, "作品不存在")
            val owner = server.users.state.users[card.uid]
            BackendServer.ok(mapOf("card_id" to card.id, "uid" to card.uid, "nick" to owner?.nick, "portrait" to owner?.portrait,
                "pic" to card.pic, "like_num" to card.likes.size, "status" to card.status))
        }
        // uid likes card_id; mutual when the card's owner likes one of uid's cards.
        server.route("/api/card/like") { call ->
            val uid = call.int("uid") ?: 0
            val card = state.cards[call.int("card_id") ?: 0]?.takeIf { it.status != 2 } ?: return@route BackendServer.fail(1009, "作品不存在")
            if (uid !in server.users.state.users) return@route missing()
            card.likes[uid] = System.currentTimeMillis()
            val each = state.cards.values.any { it.uid == uid && card.uid in it.likes }
            BackendServer.ok(mapOf("is_like_each" to each, "is_heart_beat_played" to (pair(uid, card.uid) in state.heartBeats)))
        }
        server.route("/api/card/heartbeat_played") { call ->
            state.heartBeats += pair(call.int("uid") ?: 0, call.int("target_uid") ?: 0)
            BackendServer.ok()
        }
    }

    private fun pair(a: Int, b: Int) = "${minOf(a, b)}_${maxOf(a, b)}"

    private fun visitors() {
        // UserAccessService: uid's visitors, the latest visit first, a page from `offset`.
        server.route("/api/user/access/list") { call ->
            val uid = call.int("uid") ?: 0
            if (uid !in server.users.state.users) return@route missing()
            val offset = call.int("offset") ?: 0
            val all = state.visits[uid].orEmpty().entries.sortedByDescending { it.value.last }
            val time = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US)
            val page = all.drop(offset).take(PAGE).mapNotNull { (visitor, visits) ->
                val user = server.users.state.users[visitor] ?: return@mapNotNull null
                mapOf("user" to mapOf("id" to user.id, "nick" to user.nick, "portrait" to user.portrait, "gender" to user.gender,
                    "birth" to user.birth, "isVip" to user.isVip, "authentication" to user.authentication),
                    "times" to visits.times, "last_access_time" to time.format(java.util.Date(visits.last)))
            }
            BackendServer.ok(mapOf("access_list" to page, "has_more" to (offset + PAGE < all.size)))
        }
        // H5Url.VIP_CHARGE, opened in the web sheet: its button hands result 1 back through the app's bridge and
        // closes the sheet; whether the user is VIP is the profile's to say.
        server.route("/vip/charge/index.html") {
            BackendServer.Page("""<!DOCTYPE html><html><head><meta charset="utf-8"><title>开通VIP</title></head><body>
                |<h3>开通VIP，查看谁看过我</h3>
                |<button onclick="InkeJsBridge.sendResult(1);InkeJsBridge.closePage()">我已开通</button>
                |</body></html>""".trimMargin())
        }
    }

    private fun missing() = BackendServer.fail(1003, "用户不存在")

    private companion object {
        const val SAMPLE_SIZE = 64 * 1024
        const val PAGE = 20
    }
}
