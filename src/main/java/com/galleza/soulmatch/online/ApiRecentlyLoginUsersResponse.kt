package com.galleza.soulmatch.online

/** The users online lately, in chunks, as of [time] (seconds). */
class ApiRecentlyLoginUsersResponse(val time: Long = 0, val items: List<List<Item>> = emptyList()) {
    class Item(val id: Int = 0, val nick: String = "", val portrait: String = "")
}
