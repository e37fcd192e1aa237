// Stand-in for ObjectBox's query builder: conditions and orders over the fields the properties name.
// The minified IM store calls some members by short names (`q`, `h`, `f`), kept beside the plain ones.
package io.objectbox.query

import io.objectbox.Box
import io.objectbox.Property

class QueryBuilder<T> internal constructor(private val box: Box<T>) {
    private val conditions = mutableListOf<(T) -> Boolean>()
    private var comparator: Comparator<T>? = null

    fun order(property: Property<T>): QueryBuilder<T> = addOrder(property, false)

    fun orderDesc(property: Property<T>): QueryBuilder<T> = addOrder(property, true)

    /** orderDesc, as the IM store names it. */
    fun q(property: Property<T>) = orderDesc(property)

    fun equal(property: Property<T>, value: String) = where { box.valueOf(it, property.name) == value }

    fun equal(property: Property<T>, value: Long) =
        where { (box.valueOf(it, property.name) as? Number)?.toLong() == value }

    /** equal for a string, as the IM store names it. */
    fun h(property: Property<T>, value: String) = equal(property, value)

    /** equal for a number, as the IM store names it. */
    fun f(property: Property<T>, value: Long) = equal(property, value)

    fun `in`(property: Property<T>, values: Array<String>) = where { box.valueOf(it, property.name) in values }

    /** Relations are always read with their source here, so eager loading has nothing to add. */
    fun eager(vararg relations: Any): QueryBuilder<T> = this

    fun build(): Query<T> = Query(box, conditions.toList(), comparator)

    private fun where(condition: (T) -> Boolean): QueryBuilder<T> {
        conditions.add(condition)
        return this
    }

    private fun addOrder(property: Property<T>, descending: Boolean): QueryBuilder<T> {
        var next: Comparator<T> = Comparator { a, b ->
            @Suppress("UNCHECKED_CAST")
            compareValues(box.valueOf(a, property.name) as Comparable<Any>?, box.valueOf(b, property.name) as Comparable<Any>?)
        }
        if (descending) next = next.reversed()
        comparator = comparator?.then(next) ?: next
        return this
    }
}
