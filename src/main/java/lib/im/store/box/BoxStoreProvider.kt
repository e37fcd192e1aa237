package lib.im.store.box

import io.objectbox.BoxStoreBuilder

/** Hands out the builder of an IM store. */
object BoxStoreProvider {
    fun builder() = BoxStoreBuilder()
}
