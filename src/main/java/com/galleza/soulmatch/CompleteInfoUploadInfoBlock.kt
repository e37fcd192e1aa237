/*
 * Wraps the updateInfo call as a suspend block and supplies the matching success rule, under which
 * only an errorCode of 0 counts as success.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.bean.UserDataBean
import com.galleza.soulmatch.http.ApiUserUpdateInfoParam
import shared.app.core.api.UserInfoService as UserService

suspend fun uploadInfoBlock(service: UserService, param: ApiUserUpdateInfoParam): UserDataBean {
    return service.updateInfo(param)
}

object UploadInfoSuccessCheck: (UserDataBean) -> Boolean {
    override fun invoke(info: UserDataBean): Boolean {
        return info.errorCode == 0
    }
}
