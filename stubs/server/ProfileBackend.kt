// Stand-in: the account-settings part of the app's back end (phone binding, privacy switches, cancellation, raw app
// configs, version check, log reports), in memory.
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
    }

    class Version(val code: Int, val name: String, val url: String, val desc: String)

    init {
        blacklist()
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

    private fun missing() = BackendServer.fail(1003, "用户不存在")

    private companion object {
        const val SAMPLE_SIZE = 64 * 1024
    }
}
