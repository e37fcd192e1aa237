package platform.framework.base.network.callback.response

import lib.base.core.network.http.response.TypedResponse

/** A response whose body is read as [type]. */
open class JsonResponse<T>(type: Class<T>) : TypedResponse<T>(type)
