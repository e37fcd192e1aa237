/*
 * Handles a successful self-family check by storing the returned family id in the user repository,
 * or -1 when the response has no family or fid, then refreshes the family conversation.
 */
package com.galleza.soulmatch.message

import com.galleza.soulmatch.action.refreshFamilyConversation
import com.galleza.soulmatch.family.http.ApiChatGroupCheckBean
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.cynorex.network.ApiResult

private object CheckSelfFamilySuccess : (ApiResult<ApiChatGroupCheckBean>) -> Unit {
    override fun invoke(it: ApiResult<ApiChatGroupCheckBean>) {
        val familyId: Int = it.data?.family?.fid ?: -1
        UserModelRepositoryGlue.getInstance().updateMyFamilyId(familyId)
        refreshFamilyConversation()
    }
}
