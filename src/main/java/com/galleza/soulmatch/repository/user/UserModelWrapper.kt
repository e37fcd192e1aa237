package com.galleza.soulmatch.repository.user

import com.galleza.soulmatch.repository.entity.UserModelEntity

/** One state of a user in the local store, as its observers get it. */
class UserModelWrapper(val user: UserModelEntity)
