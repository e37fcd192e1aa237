// Stand-in for ObjectBox's lazy query result: the stand-in store is in memory, so it holds the found list.
package io.objectbox.query

class LazyList<E>(private val list: List<E>) : List<E> by list
