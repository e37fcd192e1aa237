package com.galleza.soulmatch.track

import lib.common.base.module.track.EventTracker

/**
 * The outcome of paying package [productId] through [channel] ("weixin" or "alipay"): [status] 1 success,
 * 2 failed, 3 canceled; [code] and [msg] as the pay client gave them.
 */
class ChargeResultTrack(
    private val productId: String,
    private val channel: String,
    private val status: String,
    private val code: String,
    private val msg: String,
    private val firstCharge: String,
    private val from: String
) {
    fun send() = EventTracker.get(javaClass).track(
        null,
        "CHARGE_RESULT product=$productId channel=$channel status=$status code=$code msg=$msg first=$firstCharge from=$from"
    )
}
