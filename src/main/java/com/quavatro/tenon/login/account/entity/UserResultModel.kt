package com.quavatro.tenon.login.account.entity

import com.quavatro.ingkee.common.plugin.model.BaseModel
import com.quavatro.ingkee.common.plugin.model.UserModel

/** The answer of the user-info request. */
class UserResultModel : BaseModel() {
    @JvmField
    var user: UserModel? = null
}
