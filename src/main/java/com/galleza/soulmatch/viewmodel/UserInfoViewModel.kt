package com.galleza.soulmatch.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.MiddleGroundParam
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue

/**
 * The profile screen's state: whose profile ([userId]), how it was opened ([actionId]: 1 opens the editor), the
 * recommendation context it came from ([param]) and the user's stored model, refreshed from the server when watched.
 */
class UserInfoViewModel(val userId: Int, val actionId: Int, val param: MiddleGroundParam?) : ViewModel() {

    /** Whether this is someone else's profile. */
    val isWatchOther: Boolean
        get() = userId != UserManager.ins().uid

    val glue: UserModelRepositoryGlue = UserModelRepositoryGlue.forUser(userId)

    val userInfo: LiveData<UserModelEntity> = glue.userData()

    init {
        glue.refresh()
    }
}
