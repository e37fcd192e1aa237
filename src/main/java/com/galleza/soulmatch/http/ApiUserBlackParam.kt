/*
 * Holds a list of integer ids in a field named id.
 */
package com.galleza.soulmatch.http

import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserBlackParam(
    val id: List<Int>
) : ProguardKeep
