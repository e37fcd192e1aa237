package com.galleza.soulmatch.discover

import com.quavatro.ingkee.base.utils.ProguardKeep

/** A user as lists show them. */
data class SimpleUser(
    val uid: Int,
    val nick: String,
    val portrait: String,
    val gender: Int,
    val birth: String
) : ProguardKeep
