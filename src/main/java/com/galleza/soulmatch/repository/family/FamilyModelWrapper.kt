package com.galleza.soulmatch.repository.family

import com.galleza.soulmatch.repository.entity.FamilyModelEntity

/** One state of family [fid] as its observers get it: the stored family, or (no [entity]) why it did not load. */
class FamilyModelWrapper(
    val entity: FamilyModelEntity? = null,
    val fid: Int = entity?.id ?: 0,
    val errorCode: Int = 0,
    val errorMessage: String = ""
) {
    val isError: Boolean get() = entity == null

    val family: FamilyModelEntity? get() = entity
}
