package com.galleza.soulmatch.repository.entity

/** User [uid]'s level and the experience gained in it and needed for the next. */
class UserLevelEntity {
    var uid: Int = 0
    var level: Int = 0
    var exp: Int = 0
    var nextExp: Int = 0
}
