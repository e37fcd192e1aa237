package platform.framework.net.model.response

import lib.base.core.network.http.response.TypedResponse

/** A response whose body is read as [type]. */
open class ObjectResponse<T>(type: Class<T>) : TypedResponse<T>(type)
