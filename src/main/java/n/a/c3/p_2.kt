package n.a.c3

import kotlinx.coroutines.channels.ReceiveChannel
import java.util.concurrent.CancellationException

/** kotlinx.coroutines.channels.ReceiveChannel under its shrunk name: `a(cause)` = cancel(cause), `s()` = receive(). */
interface p_2<E> : ReceiveChannel<E> {
    fun a(cause: CancellationException?) = cancel(cause)

    suspend fun s(): E = receive()
}

fun <E> ReceiveChannel<E>.asP2(): p_2<E> = object : p_2<E>, ReceiveChannel<E> by this {}
