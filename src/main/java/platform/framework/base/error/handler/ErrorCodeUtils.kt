package platform.framework.base.error.handler

import platform.framework.net.model.error.ErrorCodes

object ErrorCodeUtils {
    /** A failure the user is told about: any but a success or a cancelled request. */
    @JvmStatic
    fun shouldShowToast(code: ErrorCodes): Boolean = code != ErrorCodes.SUCCESS && code != ErrorCodes.CANCELLED
}
