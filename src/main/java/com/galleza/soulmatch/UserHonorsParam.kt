/*
 * Request description for the user honors endpoint, sending a list of user ids and an audit flag
 * that defaults to 1.
 */
package com.galleza.soulmatch

import com.quavatro.ingkee.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.ingkee.network.http.param.ParamEntity
import platform.framework.base.network.annotation.ParamAnnotations as HttpApi

@HttpApi.Request(builder = InkeDefineUrlBuilder::class,
        url = "App_HOST/api/user/honors")
class UserHonorsParam : ParamEntity() {

    var uids: List<Int> = emptyList()
    var card_include_audit: Int = 1
}
