package com.galleza.soulmatch.repository.family

import com.galleza.soulmatch.repository.entity.FamilyRelationEntity

/** A user's relation to a family as its observers get it. */
class FamilyRelationWrapper(val entity: FamilyRelationEntity)
