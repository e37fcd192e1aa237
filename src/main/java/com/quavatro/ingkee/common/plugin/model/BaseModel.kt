package com.quavatro.ingkee.common.plugin.model

import java.io.Serializable

/** A model read from a whole response body (JsonResponse, TypedResponse): it carries the envelope's fields. */
open class BaseModel : Serializable {
    @JvmField
    var dm_error: Int = 0

    @JvmField
    var error_msg: String? = null
}
