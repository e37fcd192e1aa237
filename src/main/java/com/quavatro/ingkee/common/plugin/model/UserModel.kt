package com.quavatro.ingkee.common.plugin.model

/**
 * A user as the server sends it (parsed by Gson) and as the app passes it between screens.
 * Open, so a response may add its own fields (UserModelStrategy.ExUserModel).
 */
open class UserModel {
    var id: Int = 0
    var nick: String = ""
    var portrait: String = ""
    var gender: Int = 0
    var birth: String = ""
    var hometown: String? = null
    var location: String? = null
    var description: String = ""
    var timbre: Int = 0
    var official: Int = 0
    var authentication: Int = 0
    var authenticationPhoto: String = ""
    var isVip: Boolean = false

    /** An account of the app itself (notices), not a person. */
    fun isOfficial(): Boolean = official == 1

    /** Real-person verified: [authentication] is 1. */
    val isAuthentication: Boolean
        get() = authentication == 1

    companion object {
        /** Stands in where no user is known (id 0, blank fields). */
        @JvmField
        val EMPTY = UserModel()
    }
}
