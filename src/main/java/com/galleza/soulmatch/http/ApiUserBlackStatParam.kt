package com.galleza.soulmatch.http

import app.base.account.manager.user.UserManager
import com.quavatro.ingkee.base.utils.ProguardKeep

/**
 * Leaving uid out reads the logged-in user's uid each time one is built.
 */
data class ApiUserBlackStatParam(
    val ids: List<Int>,
    val uid: Int = UserManager.ins().uid
) : ProguardKeep
