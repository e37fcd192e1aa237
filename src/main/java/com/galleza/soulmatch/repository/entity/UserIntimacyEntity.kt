package com.galleza.soulmatch.repository.entity

/** How close user [uid] is to user [targetId]: [intimacy] as a number, [value] as the server words it. */
class UserIntimacyEntity {
    var uid: Int = 0
    var targetId: Int = 0
    var intimacy: Int = 0
    var value: String = ""
}
