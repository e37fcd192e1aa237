package lib.foundation.core.request

/** A request run in the caller's coroutine. */
interface SuspendRequest {
    suspend fun execute(): Any?
}
