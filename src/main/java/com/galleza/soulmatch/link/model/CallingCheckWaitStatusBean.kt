package com.galleza.soulmatch.link.model

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.common.plugin.model.UserModel

/** The call waiting for the signed-in user: from [targetUser], of [callType]; none when no caller is given. */
class CallingCheckWaitStatusBean {
    @SerializedName("call_type")
    var callType: Int = 0
    @SerializedName("target_user")
    var targetUser: UserModel = UserModel.EMPTY

    fun hasCall(): Boolean = targetUser.id != 0
}
