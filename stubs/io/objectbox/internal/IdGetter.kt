// Stand-in for ObjectBox's id getter of a generated entity info.
package io.objectbox.internal

interface IdGetter<T> {
    fun getId(entity: T): Long
}
