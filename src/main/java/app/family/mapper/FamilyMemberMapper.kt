/*
 * Copies a FamilyMember into a new FamilyMemberEntity field by field. The member's `userId` goes
 * into the entity's `uid`, and every other field keeps its name.
 */
package app.family.mapper

import com.galleza.soulmatch.family.bean.FamilyMember
import com.galleza.soulmatch.repository.entity.FamilyMemberEntity

fun FamilyMember.toEntity() : FamilyMemberEntity {
    return FamilyMemberEntity().also {
        it.uid = userId
        it.nick = nick
        it.gender = gender
        it.portrait = portrait
        it.birth = birth
        it.authentication = authentication
        it.contribution = contribution
        it.isCreator = isCreator
        it.role = role
    }
}
