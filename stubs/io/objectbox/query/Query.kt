// Stand-in for ObjectBox's built query: runs its conditions and order over the box's stored objects.
package io.objectbox.query

import io.objectbox.Box
import java.io.Closeable

class Query<T> internal constructor(
    internal val box: Box<T>,
    private val conditions: List<(T) -> Boolean>,
    private val comparator: Comparator<T>?
) : Closeable {
    fun find(): List<T> {
        val found = box.getAll().filter { item -> conditions.all { it(item) } }
        return comparator?.let { found.sortedWith(it) } ?: found
    }

    /** A limit of 0 finds all after the offset. */
    fun find(offset: Long, limit: Long): List<T> =
        find().drop(offset.toInt()).let { if (limit > 0) it.take(limit.toInt()) else it }

    fun findFirst(): T? = find().firstOrNull()

    /** findFirst, as the IM store names it. */
    fun j(): T? = findFirst()

    fun findLazy(): LazyList<T> = LazyList(find())

    /** Nothing native is held here. */
    override fun close() {}
}
