package com.galleza.soulmatch.online

/** A recently online user as the list shows it. */
data class OnlineUserModel(val id: Int, val nick: String)
