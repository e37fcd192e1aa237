/*
 * Database entity for a family: name and description, owner fields, member counts and limit,
 * ranking and visit counters, level progress, and the viewer's sign-in and membership flags.
 * Members are linked through an ObjectBox to-many relation. Equality compares most scalar fields
 * and the member lists, and the provider key is the id alone. Boolean views turn the 0/1 flags
 * into true or false.
 */
package com.galleza.soulmatch.repository.entity

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.relation.ToMany
import kotlin.jvm.Transient
import lib.foundation.common.repository.provider.ProviderBaseEntity
import lib.kit.utils.collection.CollectionUtils

@Entity
class FamilyModelEntity : ProviderBaseEntity() {
    var name = ""
    var portrait = ""
    var description = ""
    var oUid = 0
    var oName = ""
    var oGender = 0
    var oPortrait = ""
    var oBirth = ""
    var mCount = 0
    /**
     * New entities default to a member limit of 500 and a family level of 1.
     */
    var mLimit = 500
    var rWeek = 0
    var rTotal = 0
    var vDay = 0
    var vWeek = 0
    var vTotal = 0
    var status = 0
    var fLevel = 1
    var flTotal = 0
    var flCurrentLevelMax = 0
    var role = 0
    @get:JvmName("getIsSignIn")
    @set:JvmName("setIsSignIn")
    var isSignIn = 0 // 0: not signed in, 1: signed in.
    /**
     * The JvmName annotations are needed because the default getter for this property would be
     * named isMember() and clash on the JVM with the Boolean isMember() function below.
     */
    @get:JvmName("getIsMember")
    @set:JvmName("setIsMember")
    var isMember = 0 // 0: not a member, 1: member.
    /**
     * The relation is built from this entity and the generated FamilyModelEntity_ property, so the
     * link is stored by ObjectBox rather than held as a plain list.
     */
    var members: ToMany<FamilyMemberEntity> = ToMany(this, FamilyModelEntity_.members)
    /**
     * ObjectBox uses this transient field to attach the entity to its store so the members
     * relation can resolve, and it is never saved as a column.
     */
    @Transient
    private var __boxStore: BoxStore? = null

    /**
     * True only when isSignIn is exactly 1; any other value counts as not signed in.
     */
    val isSignedIn: Boolean
        get() = isSignIn == 1

    /**
     * True only when isMember is exactly 1, following the same rule as isSignedIn.
     */
    fun isMember(): Boolean = isMember == 1

    override fun equals(other: Any?): Boolean {
        if (other !is FamilyModelEntity) {
            return false
        }
        // The o-prefixed owner fields are not compared here, so two families that differ only in
        // owner data are equal.
        return other.id == this.id &&
                other.name == this.name &&
                other.portrait == this.portrait &&
                other.description == this.description &&
                other.mCount == this.mCount &&
                other.vDay == this.vDay &&
                other.vWeek == this.vWeek &&
                other.vTotal == this.vTotal &&
                other.rWeek == this.rWeek &&
                other.rTotal == this.rTotal &&
                other.mLimit == this.mLimit &&
                other.fLevel == this.fLevel &&
                other.flTotal == this.flTotal &&
                other.flCurrentLevelMax == this.flCurrentLevelMax &&
                CollectionUtils.sameElements(other.members, this.members) &&
                other.isMember == this.isMember &&
                other.role == this.role &&
                other.isSignIn == this.isSignIn &&
                other.status == this.status
    }

    override fun hashCode(): Int {
        var hashCode = super.hashCode()
        hashCode = hashCode * 31 + id
        return hashCode
    }

    override fun providerUnique(): String = id.toString()
}
