/*
 * Pairs ids with a uid read from UserManager at construction unless passed.
 */
package com.galleza.soulmatch.http

import com.galleza.common.util.UserManager
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserBlackStatParam(
    val ids: List<Int>,
    val uid: Int = UserManager.ins().uid
) : ProguardKeep
