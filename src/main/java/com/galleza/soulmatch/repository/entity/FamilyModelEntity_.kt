package com.galleza.soulmatch.repository.entity

import io.objectbox.relation.RelationInfo

/** The relations of [FamilyModelEntity] (what ObjectBox generates). */
object FamilyModelEntity_ {
    @JvmField
    val members = RelationInfo<FamilyModelEntity, FamilyMemberEntity>(null, null, "members")
}
