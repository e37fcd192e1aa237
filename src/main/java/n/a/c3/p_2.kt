package n.a.c3

import kotlinx.coroutines.channels.ReceiveChannel
import java.util.concurrent.CancellationException

/** kotlinx.coroutines.channels.ReceiveChannel under its shrunk name: `a(cause)` = cancel(cause). */
interface p_2<E> : ReceiveChannel<E> {
    fun a(cause: CancellationException?) = cancel(cause)
}
