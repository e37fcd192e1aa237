package com.quavatro.tenon.login.account.entity

import com.quavatro.ingkee.common.plugin.model.BaseModel

/** The answer of an update-phone code request: [request_id] names the code in the rebinding that follows. */
class ShortCodeModel : BaseModel() {
    @JvmField
    var request_id: String? = null
}
