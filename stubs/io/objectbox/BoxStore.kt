// Stand-in for ObjectBox's store (its native library does not load here): one in-memory store per
// directory for the life of the process, a box per entity class, and change listeners per class.
package io.objectbox

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class BoxStore internal constructor(val directory: File) {
    private val boxes = HashMap<Class<*>, Box<*>>()
    private val listeners = CopyOnWriteArrayList<Pair<Class<*>, () -> Unit>>()
    internal val lock = Any()

    @Suppress("UNCHECKED_CAST")
    fun <T> boxFor(entityClass: Class<T>): Box<T> =
        synchronized(boxes) { boxes.getOrPut(entityClass) { Box(this, entityClass) } as Box<T> }

    internal fun subscribe(entityClass: Class<*>, listener: () -> Unit) {
        listeners.add(entityClass to listener)
    }

    internal fun unsubscribe(listener: () -> Unit) {
        listeners.removeAll { it.second === listener }
    }

    internal fun changed(entityClass: Class<*>) {
        listeners.filter { it.first == entityClass }.forEach { it.second() }
    }

    companion object {
        private val open = HashMap<String, BoxStore>()

        internal fun open(directory: File): BoxStore =
            synchronized(open) { open.getOrPut(directory.absolutePath) { BoxStore(directory) } }
    }
}
