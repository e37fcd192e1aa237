package com.galleza.soulmatch.bean

/** The kinds of one-to-one messages; the list shows outgoing ones under [value] and incoming ones under -[value]. */
enum class MessageType(val value: Int) {
    TEXT(1),
    IMAGE(2),
    VOICE(3),
    GIFT(4),
    LINK(5),
    RED_PACKET(6),
    TIPS(7),
    VIDEO_LINK(8),
    TEASE_GIFT(9),
    LUCK_GIFT(10),
    PUSH_JUMP(11),
    PUSH_JUMP_PIC(12),
    LIGHT_GREET(13),
    EMOTION(14),
    LUCKY_BALL_VOICE(15)
}

/** Where a message stands: sent to the server, or kept only here because its send failed. */
enum class MessageStatus {
    SENT,
    LOCAL_FAIL
}

/** The conversation lists a peer is kept in. */
enum class ConversationContactType(val value: Int) {
    NORMAL(0),
    TEASE(1),
    SYSTEM(2),
    FAMILY(3)
}
