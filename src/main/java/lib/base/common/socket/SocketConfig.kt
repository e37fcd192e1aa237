package lib.base.common.socket

/** The long connection's settings. */
object SocketConfig {
    /** The channel the app's own messages travel on. */
    const val CHANNEL = "app"
}
