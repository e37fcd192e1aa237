/*
 * Extension on ChatGroupService that fetches a family's detail by fid and returns the network
 * result unchanged.
 */
package com.galleza.soulmatch.repository

import com.galleza.soulmatch.family.bean.FamilyDetailModel
import app.chatgroup.api.ChatGroupService
import com.cynorex.network.ApiResult

suspend fun ChatGroupService.familyModelExecute(fid: Int): ApiResult<FamilyDetailModel> {
    val response = fetchFamilyDetail(fid)
    return response
}
