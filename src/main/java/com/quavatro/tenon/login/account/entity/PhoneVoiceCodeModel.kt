package com.quavatro.tenon.login.account.entity

import com.quavatro.ingkee.common.plugin.model.BaseModel

/** The answer of a login-code request: [request_id] names the code in the phone login or binding that follows. */
class PhoneVoiceCodeModel : BaseModel() {
    @JvmField
    var request_id: String? = null
}
