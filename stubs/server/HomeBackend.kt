// Stand-in: the home screen's part of the app's back end (recommendations), in memory, over UserBackend's accounts.
package server

import com.galleza.common.util.AgeUtil

/**
 * The home screen's endpoints. Recommendations are the accounts of the asked gender that have chosen one, with the
 * age their birth gives and whether they hold an open session.
 */
class HomeBackend(private val server: BackendServer) {

    init {
        // RecommendService.getRecommendUsers: users of `gender` (0 female, 1 male, -1 any).
        server.route("/api/recommend/users") { call ->
            val gender = call.int("gender") ?: -1
            val now = System.currentTimeMillis()
            val online = server.users.state.sessions.values.filter { it.expireAt > now }.map { it.uid }.toSet()
            val users = server.users.state.users.values
                .filter { it.gender != UserBackend.GENDER_UNSET && (gender == -1 || it.gender == gender) }
                .map {
                    mapOf(
                        "id" to it.id, "gender" to it.gender, "nick" to it.nick, "portrait" to it.portrait,
                        "age" to (AgeUtil.parseBirth(it.birth)?.let(AgeUtil::getAge) ?: 0), "location" to it.location,
                        "description" to it.description, "is_online" to (it.id in online)
                    )
                }
            BackendServer.ok(mapOf("users" to users))
        }
    }
}
