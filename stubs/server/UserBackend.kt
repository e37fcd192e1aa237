// Stand-in: the user part of the app's back end (accounts, phone login, profiles, uploads), in memory.
package server

import com.google.gson.Gson
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Phone-code login and the user's profile. A code asked for a phone is kept in [state] (tests read it there, the
 * answer does not carry it); logging in with it creates the phone's account on first use and opens a session. The
 * profile endpoints read and change the stored profiles. Calls that act on the signed-in user name them by `uid`.
 */
class UserBackend(private val server: BackendServer) {
    val state = State()

    class State {
        /** The code last sent to each phone, with the request id it was sent under. */
        val codes = LinkedHashMap<String, SentCode>()

        /** Accounts by uid. */
        val users = LinkedHashMap<Int, Profile>()

        /** Phones proven by a bind request. */
        val boundPhones = LinkedHashSet<String>()

        /** Open sessions: token to uid and expiry (epoch ms). */
        val sessions = LinkedHashMap<String, Session>()

        /** Uploaded files by url. */
        val uploads = LinkedHashMap<String, ByteArray>()

        /** The intimacy between two users ("uid_target" to its value), raised by what they send each other. */
        val intimacy = LinkedHashMap<String, Int>()

        /** Each user's experience (uid to points); every [LEVEL_EXP] points make a level. */
        val exp = LinkedHashMap<Int, Int>()

        /** The family each user belongs to (uid to family id). */
        val familyOf = LinkedHashMap<Int, Int>()

        /** The profile pickers' options, by picker. */
        val properties = linkedMapOf(
            "height" to (150..190 step 5).map { "${it}cm" },
            "job" to listOf("学生", "教师", "医生", "工程师", "设计师", "销售", "自由职业"),
            "marital" to listOf("单身", "恋爱中", "已婚", "离异")
        )

        var nextUid = 10001

        fun userOfPhone(phone: String): Profile? = users.values.firstOrNull { it.phone == phone }
    }

    class SentCode(val code: String, val requestId: String)

    class Session(val uid: Int, val expireAt: Long)

    /** A user as the app reads it (UserModel's fields and the profile extras). */
    class Profile(val id: Int, @Transient val phone: String) {
        var nick = ""
        var portrait = ""

        /** 0 female, 1 male, [GENDER_UNSET] not chosen yet. */
        var gender = GENDER_UNSET
        var birth = ""
        var hometown = ""
        var location = ""
        var description = ""
        var timbre = 0
        var official = 0

        /** Real-person verification: 0 none, 1 verified, 2 under review, 3 refused. */
        var authentication = 0
        var authenticationPhoto = ""
        var isVip = false
        var job = ""
        var height = ""
        var emotion = ""
        var incoming = ""

        @Transient
        var inviteCode: String? = null
    }

    private val gson = Gson()
    private val random = SecureRandom()

    init {
        // PhoneLoginCtrl.requestPhoneCode: a new 4-6 digit code for the phone.
        server.route("/user/account/phone_code") { call ->
            val phone = call.param("phone").orEmpty()
            if (!phone.matches(Regex("\\d{6,15}"))) return@route BackendServer.fail(1001, "手机号格式不正确")
            val code = (1..4 + random.nextInt(3)).map { random.nextInt(10) }.joinToString("")
            val sent = SentCode(code, UUID.randomUUID().toString())
            state.codes[phone] = sent
            flat(mapOf("request_id" to sent.requestId))
        }
        // PhoneLoginCtrl.phoneLogin: the code sent to the phone logs its account in, made on first login.
        server.route("/user/account/phone_login") { call ->
            val phone = call.param("phone").orEmpty()
            val sent = state.codes[phone]
            if (sent == null || sent.code != call.param("code")) return@route BackendServer.fail(1002, "验证码错误")
            val requestId = call.param("request_id")
            if (!requestId.isNullOrEmpty() && requestId != sent.requestId) return@route BackendServer.fail(1002, "验证码错误")
            state.codes.remove(phone)
            val existing = state.userOfPhone(phone)
            val user = existing ?: Profile(state.nextUid++, phone).also { state.users[it.id] = it }
            val token = UUID.randomUUID().toString()
            state.sessions[token] = Session(user.id, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))
            flat(mapOf("uid" to user.id, "session" to token, "first_login" to (existing == null)))
        }
        // PhoneLoginCtrl.bindPhone: the code sent to the phone proves it; a phone of another account can't be bound.
        server.route("/user/account/phone_bind") { call ->
            val phone = call.param("phone").orEmpty()
            val sent = state.codes[phone]
            if (sent == null || sent.code != call.param("code")) return@route BackendServer.fail(1002, "验证码错误")
            if (state.userOfPhone(phone) != null) return@route BackendServer.fail(1006, "该手机号已绑定其他账号")
            state.codes.remove(phone)
            state.boundPhones += phone
            flat(emptyMap())
        }
        // AccountCtrl.checkSession.
        server.route("/user/account/check_session") { call ->
            val session = state.sessions[call.param("session").orEmpty()]
            val expired = session == null || session.expireAt <= System.currentTimeMillis()
            flat(mapOf("is_expire" to expired, "expire_time" to (session?.expireAt?.div(1000)?.toString() ?: "0")))
        }
        // User id's profile: `user` for UserInfoCtrl, `data` as JSON text for the Retrofit UserApi; with req_type 1,
        // `data` is the verification state.
        server.route("/api/user/info") { call ->
            val user = state.users[call.int("id") ?: 0] ?: return@route BackendServer.fail(1003, "用户不存在")
            if (call.int("req_type") == 1) BackendServer.ok(mapOf("type" to user.authentication))
            else BackendServer.ok(json(user)) + ("user" to user)
        }
        // Changes the given fields of the profile of uid; answers the new profile as JSON text.
        server.route("/api/user/update_info") { call ->
            val user = state.users[call.int("uid") ?: 0] ?: return@route BackendServer.fail(1003, "用户不存在")
            val nick = call.param("nick")
            if (nick != null && state.users.values.any { it.id != user.id && it.nick == nick }) {
                return@route BackendServer.fail(983, "昵称已被使用，请换一个")
            }
            call.int("gender")?.let { gender ->
                if (gender != 0 && gender != 1) return@route BackendServer.fail(1004, "性别不正确")
                user.gender = gender
            }
            nick?.let { user.nick = it }
            (call.param("portrait") ?: call.param("avatar"))?.let { user.portrait = it }
            call.param("birth")?.let { user.birth = it }
            call.param("emotion")?.let { user.emotion = it }
            call.param("height")?.let { user.height = it }
            call.param("job")?.let { user.job = it }
            (call.param("sign") ?: call.param("description"))?.let { user.description = it }
            call.param("location")?.let { user.location = it }
            call.param("hometown")?.let { user.hometown = it }
            call.param("code")?.let { user.inviteCode = it }
            BackendServer.ok(json(user))
        }
        // Which parts of uid's profile are filled in.
        server.route("/api/user/status") { call ->
            val user = state.users[call.int("uid") ?: 0] ?: return@route BackendServer.fail(1003, "用户不存在")
            val all = listOf(user.portrait, user.nick, user.birth, user.emotion, user.height, user.job, user.description)
                .none { it.isBlank() }
            val required = when (user.gender) {
                0 -> listOf(user.portrait, user.nick, user.birth, user.height, user.job, user.description).none { it.isBlank() }
                1 -> user.nick.isNotBlank() && user.birth.isNotBlank()
                else -> false
            }
            BackendServer.ok(mapOf("required_complete" to required, "all_complete" to all, "gender_status" to (user.gender != GENDER_UNSET)))
        }
        // The profile pickers' options as JSON text.
        server.route("/api/user/setting/property") {
            BackendServer.ok(gson.toJson(state.properties.mapValues { mapOf("list" to it.value) }))
        }
        // The latest birth date of an adult: today 18 years ago.
        server.route("/api/user/default_birth") {
            val date = Calendar.getInstance().apply { add(Calendar.YEAR, -ADULT_AGE) }.time
            BackendServer.ok(mapOf("adult_birth" to SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)))
        }
        // What is shown about user id; `fields` (comma-separated) picks parts, all when empty.
        server.route("/api/user/aggregation") { call ->
            val id = call.int("id") ?: 0
            if (id !in state.users) return@route BackendServer.fail(1003, "用户不存在")
            val fields = call.param("fields").orEmpty().split(',').filter { it.isNotBlank() }
            // The profile page names its viewer by uid: a visit of another's profile.
            call.int("uid")?.takeIf { it != id && it in state.users }?.let { server.profile.visit(it, id) }
            val parts = mapOf("family" to state.familyOf[id]?.let { mapOf("fid" to it) }, "share" to mapOf("uid" to id))
            BackendServer.ok(parts.filterKeys { fields.isEmpty() || it in fields })
        }
        // User id's level, and the experience gained in it and needed for the next.
        server.route("/api/user/level") { call ->
            val id = call.int("id") ?: 0
            if (id !in state.users) return@route BackendServer.fail(1003, "用户不存在")
            BackendServer.ok(mapOf("level" to (state.exp[id] ?: 0) / LEVEL_EXP))
        }
        server.route("/api/user/level/extra") { call ->
            val id = call.int("id") ?: 0
            if (id !in state.users) return@route BackendServer.fail(1003, "用户不存在")
            val exp = state.exp[id] ?: 0
            BackendServer.ok(mapOf("exp" to exp % LEVEL_EXP, "next_exp" to LEVEL_EXP))
        }
        // The intimacy of uid with each of `uids`.
        server.route("/api/user/intimacy/batch") { call ->
            val uid = call.int("uid") ?: 0
            val uids = gson.fromJson(call.param("uids") ?: "[]", IntArray::class.java)
            BackendServer.ok(uids.map { target -> intimacyItem(target, state.intimacy["${uid}_$target"] ?: 0) })
        }
        // The users uid shares intimacy with, closest first.
        server.route("/api/user/intimacy/list") { call ->
            val prefix = "${call.int("uid") ?: 0}_"
            BackendServer.ok(mapOf("list" to state.intimacy.filter { it.key.startsWith(prefix) && it.value > 0 }.entries
                .sortedByDescending { it.value }
                .map { intimacyItem(it.key.removePrefix(prefix).toInt(), it.value) }))
        }
        // A file sent as Base64; kept, and answered with the url it is kept under.
        server.route("/api/upload/file") { call ->
            val bytes = try {
                Base64.getDecoder().decode(call.param("content").orEmpty())
            } catch (e: IllegalArgumentException) {
                return@route BackendServer.fail(1005, "文件内容不正确")
            }
            if (bytes.isEmpty()) return@route BackendServer.fail(1005, "文件内容不正确")
            val name = call.param("name").orEmpty().substringAfterLast('/').ifEmpty { "file" }
            val url = "${server.url}/upload/${call.param("type") ?: "file"}/${state.uploads.size + 1}/$name"
            state.uploads[url] = bytes
            BackendServer.ok(mapOf("url" to url))
        }
    }

    /** A profile as JSON text: its fields, and the VIP flag also as `is_vip` (1 or 0), which the profile page reads. */
    private fun json(user: Profile): String =
        gson.toJsonTree(user).asJsonObject.apply { addProperty("is_vip", if (user.isVip) 1 else 0) }.toString()

    /** The login module's answers: the fields at the top of the envelope (and as its data). */
    private fun flat(fields: Map<String, Any?>): Map<String, Any?> = BackendServer.ok(fields) + fields

    /** The intimacy of a user with [uid], as the app reads it. */
    private fun intimacyItem(uid: Int, value: Int) = mapOf("uid" to uid, "value" to value.toString(), "value_num" to value)

    companion object {
        const val GENDER_UNSET = 3
        const val ADULT_AGE = 18
        const val LEVEL_EXP = 100
    }
}
