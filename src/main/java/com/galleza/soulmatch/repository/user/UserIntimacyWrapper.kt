package com.galleza.soulmatch.repository.user

import com.galleza.soulmatch.repository.entity.UserIntimacyEntity

/** One state of the intimacy between two users, as its observers get it. */
class UserIntimacyWrapper(val entity: UserIntimacyEntity) {
    val intimacy: Int
        get() = entity.intimacy
}
