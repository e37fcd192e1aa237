/*
 * Supplies a UserModelRepositoryGlue for the current user, reading the uid from UserManager again
 * on every call.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.common.util.UserManager

internal object MeRepositoryProvider : () -> UserModelRepositoryGlue {
    override fun invoke(): UserModelRepositoryGlue {
        val uid = UserManager.ins().uid
        return UserModelRepositoryGlue.create(uid)
    }
}
