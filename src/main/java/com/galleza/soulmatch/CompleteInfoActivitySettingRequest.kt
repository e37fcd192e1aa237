package com.galleza.soulmatch

import com.cynorex.network.ApiResult
import com.cynorex.network.ServiceCall
import shared.app.core.api.UserInfoService

/** The request of the profile pickers' options (JSON text keyed "height", "job", "marital"). */
fun CompleteInfoActivity.reqSettingPropertyJson(): ServiceCall<UserInfoService, ApiResult<String>> =
    { getSettingProperty() }
