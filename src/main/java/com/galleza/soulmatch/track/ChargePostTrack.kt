package com.galleza.soulmatch.track

import lib.common.base.module.track.EventTracker

/** The charge sheet showed its packages; [firstCharge] is "1" for a user who never charged, [from] the opener. */
class ChargePostTrack(private val firstCharge: String, private val from: String) {
    fun send() = EventTracker.get(javaClass).track(null, "CHARGE_POST first=$firstCharge from=$from")
}
