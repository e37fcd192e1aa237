// Stand-in: the long-connection library's message observer (see ConnLauncher): gets each object the server sends.
package lib.conn.core.observer.message

import org.json.JSONObject

interface ConnListener {
    fun onMessage(obj: JSONObject)
}
