/*
 * Database entity linking a uid to a status and sign-in value. Equality compares id and all three
 * fields, and the provider key combines id and uid.
 */
package com.galleza.soulmatch.repository.entity

import io.objectbox.annotation.Entity
import lib.foundation.common.repository.provider.ProviderBaseEntity

@Entity
class FamilyRelationEntity : ProviderBaseEntity() {
    var uid: Int = 0

    var status: Int = 0

    var signin: Int = 0

    override fun equals(other: Any?): Boolean {
        if (other !is FamilyRelationEntity) {
            return false
        }
        return other.id == this.id &&
                other.uid == this.uid &&
                other.status == this.status &&
                other.signin == this.signin
    }

    override fun hashCode(): Int {
        var hashCode = super.hashCode()
        hashCode = hashCode * 31 + uid
        return hashCode
    }

    /**
     * Same key form as FamilyMemberEntity, for example id 3 with uid 7 gives "3:7".
     */
    override fun providerUnique(): String = "$id:$uid"
}
