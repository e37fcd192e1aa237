package shared.app.core.data.store

import io.objectbox.BoxStoreBuilder

/** Builders of the app's object stores (what ObjectBox generates as MyObjectBox). */
object BoxStoreFactory {
    fun builder(): BoxStoreBuilder = BoxStoreBuilder()
}
