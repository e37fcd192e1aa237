package lib.base.common.task.log

import com.galleza.common.util.Logger2
import lib.conn.client.ConnLogger

/** The long connection's log: the library's lines and the component's errors go to the app log. */
class ConnLog private constructor() {
    val logger = ConnLogger { Logger2.d("conn: $it") }

    companion object {
        val instance = ConnLog()

        fun logError() = Logger2.e("conn: config unreadable")
    }
}
