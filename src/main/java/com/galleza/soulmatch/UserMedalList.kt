/*
 * Holds a list of UserMedalBean records read from the JSON field list.
 */
package com.galleza.soulmatch

import com.quavatro.ingkee.base.utils.ProguardKeep

data class UserMedalList(val list: List<UserMedalBean>) : ProguardKeep
