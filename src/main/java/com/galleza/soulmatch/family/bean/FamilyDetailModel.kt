/*
 * Gson maps the server's family description into this model, and fields missing from the JSON keep
 * these defaults. toEntity copies everything into a new family store entity.
 */
package com.galleza.soulmatch.family.bean

import app.family.mapper.toEntity
import com.galleza.soulmatch.repository.entity.FamilyModelEntity
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A family as the server describes it; [fid] is its id. */
open class FamilyDetailModel : ProguardKeep {
    @SerializedName("fid")
    var fid: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("portrait")
    var portrait: String = ""

    @SerializedName("description")
    var description: String = ""

    /** The family's creator. */
    @SerializedName("owner")
    var owner: FamilyMember? = null

    @SerializedName("member_count")
    var memberCount: Int = 0

    /**
     * A reply without member_limit leaves the limit at 500.
     */
    @SerializedName("member_limit")
    var memberLimit: Int = 500

    @SerializedName("status")
    var status: Int = 0

    /** The asking user's role in the family (0: none). */
    @SerializedName("role")
    var role: Int = 0

    @SerializedName("is_member")
    var isMember: Int = 0

    @SerializedName("members")
    var members: List<FamilyMember>? = null

    /** This family as the local family store keeps it. */
    fun toEntity(): FamilyModelEntity = FamilyModelEntity().also { entity ->
        entity.id = fid
        entity.name = name
        entity.portrait = portrait
        entity.description = description
        // Owner fields are copied only when an owner is present; otherwise the entity keeps its
        // own values.
        owner?.let {
            entity.oUid = it.userId
            entity.oName = it.nick
            entity.oGender = it.gender
            entity.oPortrait = it.portrait
            entity.oBirth = it.birth
        }
        entity.mCount = memberCount
        entity.mLimit = memberLimit
        entity.status = status
        entity.role = role
        entity.isMember = isMember
        // Each member is converted and appended to the entity's list in the server's order. A null
        // list adds no members.
        members?.forEach { entity.members.add(it.toEntity()) }
    }
}
