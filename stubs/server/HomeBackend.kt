// Stand-in: the home screen's part of the app's back end (recommendations, popup banner, daily check-in, recently
// online users), in memory,
// over UserBackend's accounts.
package server

import com.galleza.common.util.AgeUtil
import java.time.LocalDate

/**
 * The home screen's endpoints. Recommendations are the accounts of the asked gender that have chosen one, with the
 * age their birth gives and whether they hold an open session. The popup banner pops once for each user. A check-in
 * counts the days signed in a row, which start over after a missed day or after seven. Recently online users are the
 * others who logged in within the last [ONLINE_WINDOW_MS], in chunks of [ONLINE_CHUNK].
 */
class HomeBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** The home popup banner (pic, jump_url, can_close); null: none. */
        var popup: Map<String, Any?>? = mapOf("pic" to "", "jump_url" to "", "can_close" to true)

        /** The users it has popped for. */
        val popped = LinkedHashSet<Int>()

        /** Each user's check-ins. */
        val signs = LinkedHashMap<Int, Sign>()

        /** Today, as an epoch day; tests may move it. */
        var today: Long = LocalDate.now().toEpochDay()

        /** The seven days' rewards. */
        val rewards = (1..SIGN_DAYS).map { mapOf("img" to "", "title" to "金币", "count" to it * 10) }
    }

    /** Days signed in a row, the last on epoch day [lastDay]. */
    class Sign(var count: Int, var lastDay: Long)

    /** The days in a row that [uid] has now, before today's check-in. */
    private fun streak(uid: Int): Int {
        val sign = state.signs[uid] ?: return 0
        return when {
            sign.lastDay == state.today -> sign.count
            sign.lastDay < state.today - 1 || sign.count >= SIGN_DAYS -> 0
            else -> sign.count
        }
    }

    init {
        // RecommendService.getRecommendUsers: users of `gender` (0 female, 1 male, -1 any) but the asking uid.
        server.route("/api/recommend/users") { call ->
            val gender = call.int("gender") ?: -1
            val asker = call.int("uid")
            val now = System.currentTimeMillis()
            val online = server.users.state.sessions.values.filter { it.expireAt > now }.map { it.uid }.toSet()
            val users = server.users.state.users.values
                .filter { it.id != asker && it.gender != UserBackend.GENDER_UNSET && (gender == -1 || it.gender == gender) }
                .map {
                    mapOf(
                        "id" to it.id, "gender" to it.gender, "nick" to it.nick, "portrait" to it.portrait,
                        "age" to (AgeUtil.parseBirth(it.birth)?.let(AgeUtil::getAge) ?: 0), "location" to it.location,
                        "description" to it.description, "is_online" to (it.id in online)
                    )
                }
            BackendServer.ok(mapOf("users" to users))
        }
        // ApiService.ApiActivityMainPagePopupBanner: the banner, to pop when uid has not had it.
        server.route("/api/activity/popup_banner") { call ->
            val banner = state.popup
            val uid = call.int("uid") ?: 0
            BackendServer.ok(mapOf("need_pop" to (banner != null && state.popped.add(uid)), "banner" to banner))
        }
        // RecentlyOnlineApi.fetch: who else logged in lately, as of now (seconds).
        server.route("/api/user/recently_online") { call ->
            val now = System.currentTimeMillis()
            val uid = call.int("uid") ?: 0
            val recent = server.users.state.sessions.values
                .filter { it.uid != uid && it.expireAt - SESSION_MS > now - ONLINE_WINDOW_MS }
                .map { it.uid }.distinct().mapNotNull { server.users.state.users[it] }
                .map { mapOf("id" to it.id, "nick" to it.nick, "portrait" to it.portrait) }
            BackendServer.ok(mapOf("time" to now / 1000, "items" to recent.chunked(ONLINE_CHUNK)))
        }
        // SignInApi.signStatus: uid's days in a row, whether today is signed, the rewards.
        server.route("/api/sign/status") { call ->
            val uid = call.int("uid") ?: 0
            val today = state.signs[uid]?.lastDay == state.today
            BackendServer.ok(mapOf("count" to streak(uid), "today_sign" to today, "setting" to state.rewards))
        }
        // SignInApi.signIn: today's check-in of uid, once a day.
        server.route("/api/sign/sign_in") { call ->
            val uid = call.int("uid") ?: 0
            if (uid !in server.users.state.users) return@route BackendServer.fail(1003, "用户不存在")
            if (state.signs[uid]?.lastDay == state.today) return@route BackendServer.fail(1101, "今天已经签到过了")
            val sign = Sign(streak(uid) + 1, state.today).also { state.signs[uid] = it }
            BackendServer.ok(mapOf("count" to sign.count))
        }
    }

    companion object {
        const val SIGN_DAYS = 7
        const val ONLINE_CHUNK = 10
        const val ONLINE_WINDOW_MS = 10 * 60 * 1000L

        /** How long UserBackend's sessions last: a session's login time is its expiry less this. */
        const val SESSION_MS = 30 * 24 * 60 * 60 * 1000L
    }
}
