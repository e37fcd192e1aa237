package com.galleza.soulmatch

import com.quavatro.ingkee.common.plugin.model.UserModel

/** A user's badges from their model: verified and VIP (the model tells no voice card). */
fun MedalView.setUser(user: UserModel) = setMedal(false, user.isAuthentication, user.isVip)
