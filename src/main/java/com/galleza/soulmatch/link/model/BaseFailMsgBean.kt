package com.galleza.soulmatch.link.model

import com.google.gson.annotations.SerializedName

/** A call request's outcome: [success] 0 went through, other values say why not (5: not enough coins), in [failMsg]. */
class BaseFailMsgBean {
    var success: Int = -1
    @SerializedName("fail_msg")
    var failMsg: String? = null
}
