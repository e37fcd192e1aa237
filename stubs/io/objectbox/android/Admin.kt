// Stand-in for ObjectBox Admin, the store browser of debug builds: there is no browser here, so start
// reports that it did not start.
package io.objectbox.android

import io.objectbox.BoxStore

class Admin(private val store: BoxStore) {
    fun start(context: Any?): Boolean = false
}
