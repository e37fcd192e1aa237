package com.quavatro.meelivevideo.device_adapt

/** The answer to the device adaptation request (which capture and beauty settings this device takes). */
interface AdaptReqCallback {
    fun onAdaptReqFailure(code: Int, message: String?)
    fun onAdaptReqSuccess(code: Int, message: String?)
}
