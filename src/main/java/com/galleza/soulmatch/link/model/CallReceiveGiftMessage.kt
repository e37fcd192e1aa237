package com.galleza.soulmatch.link.model

import com.quavatro.ingkee.common.plugin.model.UserModel

/**
 * A gift sent during a one-to-one call, as the call's message channel delivers it; the call
 * screens show it as a gift bubble.
 */
class CallReceiveGiftMessage(
    val sendUser: UserModel? = null,
    val receiveUser: UserModel? = null,
    val gift: Gift? = null
) {
    /** The gift as the message names it. */
    class Gift(val id: Int = 0, val name: String = "", val icon: String = "", val num: Int = 1)
}
