package com.galleza.soulmatch

/** Report tags of recommended items that the server sent untagged. */
object MiddleGroundComponent {
    /** A token naming the item at [index] of [scene] in this session's list. */
    fun createToken(scene: String, index: String): String = "${scene}_${System.currentTimeMillis()}_$index"
}
