package com.galleza.soulmatch.family.http

import com.galleza.soulmatch.family.bean.FamilyMember
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

// What a family chat's managers send about one member, and what the member calls answer.

/** Asks the roles of the asking user and of member [userId] in family chat [chatgroupId]. */
class ApiChatGroupMemberPermissionParams(
    @SerializedName("liveid") val chatgroupId: Int,
    @SerializedName("target_uid") val userId: Int
) : ProguardKeep

/** Gives member [userId] of family [familyId] [role] (2 deputy, 3 elder; 127 takes the role away). */
class ApiChatGroupSetRoleParams(
    @SerializedName("fid") val familyId: Int,
    @SerializedName("target_uid") val userId: Int,
    @SerializedName("role") val role: Int
) : ProguardKeep

/** Kicks [userId] out of family chat [chatgroupId]; [blackList] 1 also keeps them from applying again. */
class ApiChatGroupFamilyDelMemberParam(
    @SerializedName("liveid") val chatgroupId: Int,
    @SerializedName("target_uid") val userId: Int,
    @SerializedName("black_list") val blackList: Int
) : ProguardKeep

/** Mutes ([forbidden] 1) or unmutes (0) [userId] in the chat of family [familyId]. */
class ApiChatGroupForbiddenParams(
    @SerializedName("liveid") val familyId: Int,
    @SerializedName("target_uid") val userId: Int,
    @SerializedName("forbidden") val forbidden: Int
) : ProguardKeep

/** The asking user's role ([userFamilyPermission]) and the asked member's ([memberFamilyPermission]). */
class ChatGroupMemberPermissionBean(
    @SerializedName("user_permission") val userFamilyPermission: FamilyPermission? = null,
    @SerializedName("member_permission") val memberFamilyPermission: FamilyPermission? = null
) : ProguardKeep {
    /** [role] 1 owner, 2 deputy, 3 elder, 127 member; [isForbidden] 1 while muted. */
    class FamilyPermission(
        @SerializedName("role") val role: Int = 127,
        @SerializedName("is_forbidden") val isForbidden: Int = 0
    ) : ProguardKeep
}

/** A page of a family's members; the first page also names the owner, deputies and elders. */
class ChatGroupMembersBean(
    @SerializedName("creator") val creator: FamilyMember? = null,
    @SerializedName("deputies") val deputies: List<FamilyMember>? = null,
    @SerializedName("elders") val elders: List<FamilyMember>? = null,
    @SerializedName("members") val members: List<FamilyMember>? = null,
    @SerializedName("has_more") private val more: Int = 0
) : ProguardKeep {
    fun hasMore(): Boolean = more == 1
}
