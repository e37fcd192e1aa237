package app.chatgroup.api

import com.cynorex.network.ApiResult
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.family.bean.FamilyDetailModel
import com.galleza.soulmatch.family.blacklist.FamilyBlackListBean
import com.galleza.soulmatch.family.http.ApiChatGroupAddBean
import com.galleza.soulmatch.family.http.ApiChatGroupAddParams
import com.galleza.soulmatch.family.http.ApiChatGroupCheckBean
import com.galleza.soulmatch.family.http.ApiChatGroupEditParams
import com.galleza.soulmatch.family.http.ApiChatGroupFamilyDelMemberParam
import com.galleza.soulmatch.family.http.ApiChatGroupFamilyGroupInfo
import com.galleza.soulmatch.family.http.ApiChatGroupForbiddenParams
import com.galleza.soulmatch.family.http.ApiChatGroupMemberPermissionParams
import com.galleza.soulmatch.family.http.ApiChatGroupSetRoleParams
import com.galleza.soulmatch.family.http.ChatGroupMemberPermissionBean
import com.galleza.soulmatch.family.http.ChatGroupMembersBean
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/** The family and group-chat endpoints; `uid` is the signed-in user who asks. */
interface ChatGroupService {

    @GET("api/family/detail")
    suspend fun fetchFamilyDetail(@Query("fid") fid: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<FamilyDetailModel>

    /** The family the asking user belongs to. */
    @GET("api/family/check")
    suspend fun checkSelfFamily(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiChatGroupCheckBean>

    @Headers("Content-Type: application/json")
    @POST("api/family/create")
    suspend fun addGroup(@Body params: ApiChatGroupAddParams, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiChatGroupAddBean>

    @Headers("Content-Type: application/json")
    @POST("api/family/edit")
    suspend fun editGroup(@Body params: ApiChatGroupEditParams, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    /** The group chat of family [fid], for a member to enter. */
    @GET("api/family/group")
    suspend fun joinGroup(@Query("fid") fid: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiChatGroupFamilyGroupInfo>

    /** A page of family [fid]'s blacklist from [offset]. */
    @GET("api/family/blacklist")
    suspend fun fetchBlacklist(@Query("fid") fid: Int, @Query("offset") offset: Int): ApiResult<FamilyBlackListBean>

    /** [operatorUid] (the owner) takes [targetUid] off family [fid]'s blacklist. */
    @FormUrlEncoded
    @POST("api/family/blacklist/remove")
    suspend fun removeFromBlacklist(@Field("fid") fid: Int, @Field("uid") operatorUid: Int, @Field("target_uid") targetUid: Int): ApiResult<Any>

    /** The asking user's family as it is now (on the chat's resume). */
    @GET("api/family/check")
    suspend fun syncGroupState(@Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ApiChatGroupCheckBean>

    // The family chat's members and what its managers do to them.

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/member_permission")
    suspend fun fetchMemberPermission(@Body params: ApiChatGroupMemberPermissionParams, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<ChatGroupMemberPermissionBean>

    /** Page [page] (from 1) of family [familyId]'s members. */
    @GET("api/chatgroup/members")
    suspend fun getChatGroupMembers(@Query("fid") familyId: Int, @Query("page") page: Int): ApiResult<ChatGroupMembersBean>

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/set_role")
    suspend fun setChatGroupRole(@Body params: ApiChatGroupSetRoleParams, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/del_member")
    suspend fun delFamilyMember(@Body params: ApiChatGroupFamilyDelMemberParam, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

    @Headers("Content-Type: application/json")
    @POST("api/chatgroup/forbid")
    suspend fun updateMemberForbidden(@Body params: ApiChatGroupForbiddenParams, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>
}
