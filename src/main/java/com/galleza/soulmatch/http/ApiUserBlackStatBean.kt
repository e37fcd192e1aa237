package com.galleza.soulmatch.http

import com.google.gson.annotations.SerializedName

/** Whether the signed-in user has blocked each asked user: [user] in the order asked. */
class ApiUserBlackStatBean(@SerializedName("user") val user: List<Item> = emptyList()) {
    class Item(@SerializedName("uid") val uid: Int = 0, @SerializedName("stat") val stat: Int = 0)
}

/** A user's place in the signed-in user's blacklist. */
enum class BlackStat(val value: Int) {
    NORMAL(0),
    BLACKLIST(1)
}
