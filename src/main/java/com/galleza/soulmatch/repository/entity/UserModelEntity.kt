package com.galleza.soulmatch.repository.entity

import com.quavatro.ingkee.common.plugin.model.UserModel

/**
 * A user as the local user store keeps it: the server's profile fields plus what the app computes from them (age,
 * constellation), the raw JSON it came from and the user's family id (-1: none).
 */
class UserModelEntity {
    var uid: Int = 0

    /** The uid, under the name the profile page reads it by. */
    val id: Int get() = uid
    var nick: String = ""
    var portrait: String = ""
    var gender: Int = 0
    var hometown: String = ""
    var birth: String = ""
    var age: Int = 0
    var constellation: String = ""
    var description: String = ""
    var timbre: Int = 0
    var location: String = ""
    var official: Int = 0
    var authentication: Int = 0
    var authenticationPhoto: String = ""
    var job: String = ""
    var incoming: String = ""
    var height: String = ""
    var vip: Boolean = false
    var rawString: String? = null
    var myFamilyId: Int = -1

    @get:JvmName("vipFlag")
    val isVip: Boolean
        get() = vip

    fun isVip(): Boolean = vip

    /** The account model of this user, as UserManager and the screens pass it. */
    fun toModel(): UserModel = UserModel().also {
        it.id = uid
        it.nick = nick
        it.portrait = portrait
        it.gender = gender
        it.birth = birth
        it.hometown = hometown
        it.location = location
        it.description = description
        it.timbre = timbre
        it.official = official
        it.authentication = authentication
        it.authenticationPhoto = authenticationPhoto
        it.isVip = vip
    }
}
