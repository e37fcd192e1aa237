// Stand-in: the long-connection client library, which can't be had here. It keeps the observers the app registers
// by message type and subtype; no connection is made, so none of them is called yet.
package lib.conn.client.launch

import lib.conn.core.observer.message.ConnListener

object ConnLauncher {
    private val observers = ArrayList<Triple<String, String, ConnListener>>()

    fun registerObserver(type: String, subType: String, listener: ConnListener) {
        synchronized(observers) { observers.add(Triple(type, subType, listener)) }
    }
}
