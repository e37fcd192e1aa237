package com.quavatro.ingkee.entity.account

import com.quavatro.ingkee.common.plugin.model.BaseModel

/** The answer of a login (phone code, secret, one-tap): the account's [uid] and its [session]. */
class LoginResultModel : BaseModel() {
    @JvmField
    var uid: Int = 0

    @JvmField
    var session: String? = null
}
