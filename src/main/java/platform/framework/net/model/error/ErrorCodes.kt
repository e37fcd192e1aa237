package platform.framework.net.model.error

import com.galleza.common.network.domain.OkHttpEventListenerFactory

/** The kinds of request failure, by the code a ResultCallback gets. */
enum class ErrorCodes {
    SUCCESS,

    /** The request was cancelled: nothing to tell the user. */
    CANCELLED,

    /** No answer came (the codes OkHttpEventListenerFactory gives). */
    NETWORK_ERROR,

    /** The server answered with an error code. */
    SERVER_ERROR;

    companion object {
        @JvmStatic
        fun fromCode(code: Int): ErrorCodes = when (code) {
            0 -> SUCCESS
            OkHttpEventListenerFactory.REQ_CANCEL_EXCEPTION -> CANCELLED
            OkHttpEventListenerFactory.UNKNOWN_EXCEPTION,
            in OkHttpEventListenerFactory.SOCKET_EXCEPTION..OkHttpEventListenerFactory.PERMISSION_DENIED_EXCEPTION -> NETWORK_ERROR
            else -> SERVER_ERROR
        }
    }
}
