package com.galleza.soulmatch.family.http

import com.galleza.soulmatch.discover.SimpleUser
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A family as lists show it: id, owner uid, name, portrait, description, status, member count, income, visits. */
data class SimpleFamily(
    val fId: Int,
    val fOUid: Int,
    val fName: String,
    val fPortrait: String,
    val fDesc: String,
    val fStatus: Int,
    val fMembers: Int,
    val fIncome: Int,
    val vDay: Int,
    val vWeek: Int,
    val vTotal: Int,
    val fOwner: SimpleUser
) : ProguardKeep
