/*
 * Holds one integer photo position, pos, with no default value.
 */
package com.galleza.soulmatch.http

import com.quavatro.ingkee.base.utils.ProguardKeep

data class ApiUserDeletePhotoBean(
    val pos: Int
) : ProguardKeep
