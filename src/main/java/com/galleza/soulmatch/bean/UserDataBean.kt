package com.galleza.soulmatch.bean

import com.cynorex.network.ApiResult

/** The answer of the user-info calls: `data` is the user's JSON text, which the store parses and keeps raw. */
class UserDataBean : ApiResult<String>()
