// Stand-in: the long-connection library's config (see ConnLauncher): where the client asks for the
// connection's address.
package lib.conn.client

class ConnConfig(val addressUrl: () -> String) {
    override fun toString() = "ConnConfig(${addressUrl()})"

    companion object {
        @Volatile
        private var config: ConnConfig? = null

        fun setConfig(config: ConnConfig) {
            this.config = config
        }

        /** Throws while no config is set. */
        fun getConfig(): ConnConfig = config ?: throw IllegalStateException("conn config not set")
    }
}
