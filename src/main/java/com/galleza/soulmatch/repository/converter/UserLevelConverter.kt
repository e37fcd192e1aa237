package com.galleza.soulmatch.repository.converter

import com.galleza.soulmatch.http.ApiUserLevelBean
import com.galleza.soulmatch.http.ApiUserLevelExtraBean
import com.galleza.soulmatch.repository.entity.UserLevelEntity

object UserLevelConverter {
    /** Copies the answered parts into [entity]; a missing part leaves its fields as they are. */
    fun copyLevels(entity: UserLevelEntity, level: ApiUserLevelBean?, extra: ApiUserLevelExtraBean?) {
        level?.let { entity.level = it.level }
        extra?.let {
            entity.exp = it.exp
            entity.nextExp = it.nextExp
        }
    }
}
