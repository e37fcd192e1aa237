// Stand-in: the long-connection library's facade, handing out its launcher (see ConnLauncher).
package lib.conn.facade

import lib.conn.client.launch.ConnLauncher

object ConnFacade {
    val launcher: ConnLauncher get() = ConnLauncher

    @JvmStatic
    fun getInstance() = this
}
