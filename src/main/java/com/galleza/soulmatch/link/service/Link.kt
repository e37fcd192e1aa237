package com.galleza.soulmatch.link.service

/** One user's media in a call: [draw] is the address to pull (play) from, [mix] the one to push (send) to. */
class Link(
    var uid: Int = 0,
    var draw: String = "",
    var mix: String = "",
    var slot: Int = 0
) {
    override fun toString() = "Link(uid=$uid, draw=$draw, mix=$mix, slot=$slot)"
}
