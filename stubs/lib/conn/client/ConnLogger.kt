// Stand-in: the long-connection library's log sink (see ConnLauncher).
package lib.conn.client

fun interface ConnLogger {
    fun log(message: String)
}
