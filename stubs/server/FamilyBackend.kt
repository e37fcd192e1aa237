// Stand-in: the family part of the app's back end (families, their group chats and blacklists), in memory.
package server

/**
 * Families: a user creates one (and joins it as its owner; [UserBackend.State.familyOf] names it), its owner edits it,
 * members enter its group chat; each family keeps the users its owner refused, whom only the owner removes. Calls name
 * the asking user by `uid`.
 */
class FamilyBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** Families by id. */
        val families = LinkedHashMap<Int, Family>()

        /** The users each user has entered the group chat of (uid to live ids). */
        val joinedChats = LinkedHashMap<Int, MutableSet<Int>>()

        var nextFid = 1
    }

    /** A family; its group chat's live id is its id. */
    class Family(val fid: Int, val owner: Int) {
        var name = ""
        var portrait = ""
        var description = ""

        /** Member uids, the owner first. */
        val members = LinkedHashSet<Int>()

        /** The blacklisted uids with the time (epoch seconds) they were added, oldest first. */
        val blacklist = LinkedHashMap<Int, Long>()
    }

    private val users get() = server.users.state

    init {
        // ChatGroupService.fetchFamilyDetail: family fid as the asking user sees it.
        server.route("/api/family/detail") { call ->
            val family = state.families[call.int("fid")] ?: return@route BackendServer.fail(2001, "家族不存在")
            BackendServer.ok(detail(family, call.int("uid") ?: 0))
        }
        // ChatGroupService.checkSelfFamily: the asking user's family, if any.
        server.route("/api/family/check") { call ->
            val uid = call.int("uid") ?: 0
            BackendServer.ok(mapOf("family" to users.familyOf[uid]?.let { state.families[it] }?.let { detail(it, uid) }))
        }
        // ChatGroupService.addGroup: a new family owned by the asking user, who must be in none.
        server.route("/api/family/create") { call ->
            val uid = call.int("uid") ?: 0
            if (uid !in users.users) return@route BackendServer.fail(1003, "用户不存在")
            if (users.familyOf[uid] != null) return@route BackendServer.fail(2002, "你已加入家族")
            val name = call.param("name").orEmpty()
            val description = call.param("description").orEmpty()
            val portrait = call.param("portrait").orEmpty()
            if (name.isBlank() || description.isBlank() || portrait.isBlank()) return@route BackendServer.fail(2003, "需填写所有资料才可创建家族")
            val family = Family(state.nextFid++, uid)
            family.name = name
            family.description = description
            family.portrait = portrait
            family.members += uid
            state.families[family.fid] = family
            users.familyOf[uid] = family.fid
            BackendServer.ok(mapOf("liveid" to family.fid))
        }
        // ChatGroupService.editGroup: the owner changes the family's name, portrait and description.
        server.route("/api/family/edit") { call ->
            val family = state.families[call.int("fid")] ?: return@route BackendServer.fail(2001, "家族不存在")
            if (family.owner != call.int("uid")) return@route BackendServer.fail(2004, "只有族长可以修改家族资料")
            call.param("name")?.takeIf { it.isNotBlank() }?.let { family.name = it }
            call.param("portrait")?.takeIf { it.isNotBlank() }?.let { family.portrait = it }
            call.param("description")?.takeIf { it.isNotBlank() }?.let { family.description = it }
            BackendServer.ok()
        }
        // ChatGroupService.joinGroup: a member's entry to the family's group chat.
        server.route("/api/family/group") { call ->
            val family = state.families[call.int("fid")] ?: return@route BackendServer.fail(2001, "家族不存在")
            if (call.int("uid") !in family.members) return@route BackendServer.fail(2005, "你不是该家族成员")
            BackendServer.ok(mapOf("info" to mapOf("liveid" to family.fid, "fid" to family.fid, "name" to family.name,
                "portrait" to family.portrait), "send_interval" to SEND_INTERVAL))
        }
        // GroupChatSender.joinGroupChat: the asking user enters group chat liveid.
        server.route("/api/chatgroup/join") { call ->
            val uid = call.int("uid") ?: 0
            val family = state.families[call.int("liveid")] ?: return@route BackendServer.fail(2001, "群聊不存在")
            if (uid !in family.members) return@route BackendServer.fail(2005, "你不是该家族成员")
            state.joinedChats.getOrPut(uid) { LinkedHashSet() } += family.fid
            BackendServer.ok()
        }
        server.route("/api/family/blacklist", ::blacklistPage)
        // ChatGroupService.removeFromBlacklist: the owner takes target_uid off the blacklist.
        server.route("/api/family/blacklist/remove") { call ->
            val family = state.families[call.int("fid")] ?: return@route BackendServer.fail(2001, "家族不存在")
            if (family.owner != call.int("uid")) return@route BackendServer.fail(2006, "只有族长可以移除拉黑")
            if (family.blacklist.remove(call.int("target_uid")) == null) return@route BackendServer.fail(2007, "该用户不在拉黑列表中")
            BackendServer.ok()
        }
    }

    /** ChatGroupService.fetchBlacklist: a page of the family's blacklist from `offset`. */
    fun blacklistPage(call: BackendServer.Call): Any? {
        val family = state.families[call.int("fid")] ?: return BackendServer.fail(2001, "家族不存在")
        val offset = (call.int("offset") ?: 0).coerceAtLeast(0)
        val all = family.blacklist.entries.toList()
        val page = all.drop(offset).take(PAGE_SIZE).mapNotNull { (uid, time) ->
            users.users[uid]?.let { member(it) + ("black_time" to time) }
        }
        return BackendServer.ok(mapOf("list" to page, "has_more" to (offset + PAGE_SIZE < all.size)))
    }

    fun member(user: UserBackend.Profile): Map<String, Any?> = mapOf("id" to user.id, "nick" to user.nick,
        "gender" to user.gender, "authentication" to user.authentication, "portrait" to user.portrait, "birth" to user.birth)

    private fun detail(family: Family, uid: Int): Map<String, Any?> = mapOf(
        "fid" to family.fid, "name" to family.name, "portrait" to family.portrait, "description" to family.description,
        "owner" to users.users[family.owner]?.let { member(it) + ("is_creator" to 1) + ("role" to 1) },
        "member_count" to family.members.size, "is_member" to if (uid in family.members) 1 else 0,
        "role" to if (uid == family.owner) 1 else if (uid in family.members) 127 else 0
    )

    companion object {
        const val PAGE_SIZE = 20
        const val SEND_INTERVAL = 3
    }
}
