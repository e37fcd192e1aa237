/*
 * Database entity for one family member, holding profile fields plus role and flags. Equality
 * compares every field and the inherited id, while the hash and provider key use only id and uid.
 */
package com.galleza.soulmatch.repository.entity

import io.objectbox.annotation.Entity
import lib.foundation.common.repository.provider.ProviderBaseEntity

@Entity
class FamilyMemberEntity : ProviderBaseEntity() {
    var uid = 0
    var gender = 0
    var nick = ""
    var birth = ""
    var portrait = ""
    var authentication = 0
    var contribution = 0
    /**
     * A new member starts with role 127 until real data is assigned.
     */
    var role = 127

    /**
     * The JvmName annotations force the JVM accessors to be getIsCreator and setIsCreator instead
     * of Kotlin's default names for an is-prefixed property.
     */
    @get:JvmName("getIsCreator")
    @set:JvmName("setIsCreator")
    var isCreator = 0

    @get:JvmName("getIsVip")
    @set:JvmName("setIsVip")
    var isVip = 0

    override fun equals(other: Any?): Boolean {
        if (other !is FamilyMemberEntity) {
            return false
        }
        return other.id == this.id &&
                other.uid == this.uid &&
                other.nick == this.nick &&
                other.gender == this.gender &&
                other.portrait == this.portrait &&
                other.birth == this.birth &&
                other.authentication == this.authentication &&
                other.contribution == this.contribution &&
                other.isCreator == this.isCreator &&
                other.role == this.role &&
                other.isVip == this.isVip
    }

    override fun hashCode(): Int {
        var hashCode = super.hashCode()
        // Combines the base hash with uid; equal entities share uid, so they also share this part
        // of the hash.
        hashCode = hashCode * 31 + uid
        return hashCode
    }

    /**
     * The provider key joins id and uid with a colon, so id 5 with uid 42 gives "5:42".
     */
    override fun providerUnique(): String = "$id:$uid"
}
