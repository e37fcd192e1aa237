// Stand-in: the video-date part of the app's back end (date settings and their review, the date hall, dating status,
// date calls, evaluations and the barrage of a date), in memory. A setting's video and cover are passed by the
// review only when a test calls [DateBackend.review], as the back office would.
package server

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/** Calls name their user by `uid`; the hall shows the other dating users whose video and cover passed review. */
class DateBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** Each user's date setting (uid to setting). */
        val settings = LinkedHashMap<Int, Setting>()

        /** The users now dating. */
        val dating = LinkedHashSet<Int>()

        /** Evaluations given after date calls, oldest first. */
        val evaluations = mutableListOf<Evaluation>()

        /** Date calls started, oldest first. */
        val calls = mutableListOf<DateCall>()

        /** How far each user has paged through the hall (uid to the next offset). */
        val hallPage = LinkedHashMap<Int, Int>()

        /** The price choices, coins a minute. */
        val prices = listOf(20, 40, 60, 80, 100)

        /** The tags one may give after a date: liked (like type 1) and disliked (0). */
        val likeTags = listOf("声音好听", "很有礼貌", "颜值高", "聊得来", "幽默风趣")
        val dislikeTags = listOf("不礼貌", "与视频不符", "冷场", "环境嘈杂")

        var clause = "视频约会协议\n\n1. 约会视频须为本人真实出镜。\n\n2. 约会中禁止任何违规行为。"
    }

    /** Review state of a video or cover: 0 passed, 1 under review, 2 refused. */
    class Setting(val uid: Int) {
        var price = 20
        var videoUrl = ""
        /** The video's first frame, and the cover the hall shows. */
        var videoCoverUrl = ""
        var coverUrl = ""
        var videoReview = 0
        var coverReview = 0
        val ready get() = videoUrl.isNotEmpty() && coverUrl.isNotEmpty() && videoReview == 0 && coverReview == 0
    }

    class Evaluation(val from: Int, val to: Int, val liveId: String, val likeType: Int, val tag: String)

    class DateCall(val liveId: String, val caller: Int, val callee: Int, val price: Int)

    private val page = 10

    init {
        route("check_status") { uid -> BackendServer.ok(status(uid)) }
        // Starting needs a setting that passed review (101002 opens the settings); 0 stops.
        route("apply") { uid ->
            if (call.int("status") == 1) {
                if (state.settings[uid]?.ready != true) return@route BackendServer.fail(101002, "请先设置约会视频")
                state.dating += uid
            } else {
                state.dating -= uid
            }
            BackendServer.ok(status(uid))
        }
        // Only women offer dates.
        route("precheck") { uid ->
            if (server.users.state.users[uid]?.gender != 0) BackendServer.fail(101001, "仅女性用户可以设置视频约会")
            else BackendServer.ok()
        }
        route("info") { uid ->
            val setting = setting(uid)
            BackendServer.ok(mapOf(
                "prices" to state.prices.map { mapOf("text" to "${it}金币/分钟", "price" to it) },
                "price" to setting.price, "video_path" to setting.videoUrl, "video_cover_url" to setting.videoCoverUrl,
                "cover_path" to setting.coverUrl, "video_status" to setting.videoReview,
                "cover_status" to setting.coverReview, "is_video_date" to setting.ready
            ))
        }
        // New media go under review; the price takes effect at once.
        route("update") { uid ->
            val setting = setting(uid)
            call.int("price")?.takeIf { it in state.prices }?.let { setting.price = it }
            call.param("video_url")?.takeIf { it.isNotEmpty() }?.let { setting.videoUrl = it; setting.videoReview = 1 }
            call.param("cover_url")?.takeIf { it.isNotEmpty() }?.let { setting.videoCoverUrl = it }
            call.param("photo_url")?.takeIf { it.isNotEmpty() }?.let { setting.coverUrl = it; setting.coverReview = 1 }
            BackendServer.ok()
        }
        route("protoc") { BackendServer.ok(mapOf("content" to state.clause)) }
        // action 2 is the next page; 1 (first) and 3 (filter changed) start again.
        route("query") { uid ->
            val me = server.users.state.users[uid]
            val from = call.int("age_from") ?: 17
            val to = call.int("age_to") ?: 51
            val sameProvince = call.int("province") == 1
            val all = state.dating.filter { it != uid && state.settings[it]?.ready == true }.mapNotNull { server.users.state.users[it] }
                .filter { from == 17 || age(it.birth) >= from }.filter { to == 51 || age(it.birth) <= to }
                .filter { !sameProvince || me == null || it.location == me.location }
            val start = if (call.int("action") == 2) state.hallPage[uid] ?: 0 else 0
            val shown = all.drop(start).take(page)
            state.hallPage[uid] = start + shown.size
            BackendServer.ok(mapOf("list" to shown.map { offer(it) }, "has_next" to (start + shown.size < all.size)))
        }
        // The liked tags others gave the user, each with its count.
        route("get_barrage_list") {
            BackendServer.ok(mapOf("barrages" to tags(call.int("target_uid") ?: 0, 1)))
        }
        route("get_evaluate_info") {
            BackendServer.ok(mapOf("like_tags" to state.likeTags, "dislike_tags" to state.dislikeTags))
        }
        // Only a party of the date call may evaluate the other, once.
        route("add_evaluate") { uid ->
            val target = call.int("target_uid") ?: 0
            val liveId = call.param("liveid").orEmpty()
            val likeType = call.int("like_type") ?: 1
            val date = state.calls.firstOrNull { it.liveId == liveId }
            if (date == null || setOf(date.caller, date.callee) != setOf(uid, target)) return@route BackendServer.fail(102001, "约会不存在")
            if (state.evaluations.any { it.from == uid && it.liveId == liveId }) return@route BackendServer.fail(102002, "已经评价过了")
            val names = if (likeType == 1) state.likeTags else state.dislikeTags
            val tags = call.body.getAsJsonArray("tags")?.map { it.asString }.orEmpty().filter { it in names }
            if (tags.isEmpty()) return@route BackendServer.fail(102003, "请选择评价")
            tags.forEach { state.evaluations += Evaluation(uid, target, liveId, likeType, it) }
            BackendServer.ok()
        }
        route("get_evaluate_tags") { uid ->
            val likeType = call.int("like_type") ?: 1
            val start = call.int("start") ?: 0
            val limit = call.int("limit") ?: 10
            val all = tags(uid, likeType)
            val next = start + limit
            BackendServer.ok(mapOf(
                "tags" to all.drop(start).take(limit), "has_next" to (next < all.size), "next_start" to next,
                "like_num" to tags(uid, 1).size, "dislike_num" to tags(uid, 0).size
            ))
        }
        // Deletes every evaluation of the user under the given tag ids.
        route("del_evaluate") { uid ->
            val ids = call.body.getAsJsonArray("ids")?.map { it.asInt }.orEmpty()
            state.evaluations.removeAll { it.to == uid && tagId(it.likeType, it.tag) in ids }
            BackendServer.ok()
        }
        // A date call to a dating user, if the caller has the coins for a minute: it rings her as a call (CallBackend)
        // that links in the date's room; the call screen takes it from here.
        server.route("/api/matching/do_video_appointment_call") { call ->
            val uid = user(call) ?: return@route missing()
            val target = call.int("target_uid") ?: 0
            val setting = state.settings[target]
            if (target !in state.dating || setting == null) return@route BackendServer.ok(mapOf("state" to 1, "msg" to "对方暂时不在约会中"))
            if ((server.charge.state.gold[uid] ?: 0) < setting.price) return@route BackendServer.ok(mapOf("state" to 5, "msg" to "金币不足"))
            val date = DateCall(UUID.randomUUID().toString().replace("-", ""), uid, target, setting.price)
            val rung = server.calls.start(uid, target, 4, date.liveId)["data"] as? Map<*, *>
            if (rung?.get("success") != 0) return@route BackendServer.ok(mapOf("state" to 1, "msg" to rung?.get("fail_msg")))
            state.calls += date
            BackendServer.ok(mapOf("state" to 0, "msg" to "", "live_id" to date.liveId))
        }
    }

    /** The back office's review of [uid]'s video and cover. */
    fun review(uid: Int, pass: Boolean) {
        val setting = setting(uid)
        if (setting.videoUrl.isNotEmpty()) setting.videoReview = if (pass) 0 else 2
        if (setting.coverUrl.isNotEmpty()) setting.coverReview = if (pass) 0 else 2
    }

    private fun route(name: String, handler: Handler.(Int) -> Any?) {
        server.route("/api/video_appointment/$name") { call ->
            val uid = user(call) ?: return@route missing()
            Handler(call).handler(uid)
        }
    }

    class Handler(val call: BackendServer.Call)

    private fun status(uid: Int): Map<String, Any> =
        if (uid in state.dating) mapOf("status" to 1, "text" to "结束约会") else mapOf("status" to 2, "text" to "开始约会")

    private fun setting(uid: Int) = state.settings.getOrPut(uid) { Setting(uid) }

    private fun offer(user: UserBackend.Profile): Map<String, Any?> {
        val setting = setting(user.id)
        return mapOf("id" to user.id, "uid" to user.id, "video_url" to setting.videoUrl, "cover" to setting.coverUrl,
            "price" to setting.price, "title" to "${user.nick}的约会", "type" to 1, "user" to user)
    }

    /** [uid]'s evaluations of [likeType] by tag, most given first: id, name, count. */
    private fun tags(uid: Int, likeType: Int): List<Map<String, Any>> =
        state.evaluations.filter { it.to == uid && it.likeType == likeType }.groupingBy { it.tag }.eachCount()
            .entries.sortedByDescending { it.value }
            .map { mapOf("id" to tagId(likeType, it.key), "name" to it.key, "count" to it.value) }

    private fun tagId(likeType: Int, tag: String) =
        if (likeType == 1) 1 + state.likeTags.indexOf(tag) else 101 + state.dislikeTags.indexOf(tag)

    private fun age(birth: String): Int {
        val date = runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birth) }.getOrNull() ?: return 0
        val born = Calendar.getInstance().apply { time = date }
        val now = Calendar.getInstance()
        val years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        return if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) years - 1 else years
    }

    private fun user(call: BackendServer.Call): Int? = call.int("uid")?.takeIf { it in server.users.state.users }

    private fun missing() = BackendServer.fail(1003, "用户不存在")
}
