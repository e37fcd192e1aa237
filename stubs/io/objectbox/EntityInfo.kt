// Stand-in for ObjectBox's entity metadata, implemented by the generated `Entity_` classes.
package io.objectbox

import io.objectbox.internal.CursorFactory
import io.objectbox.internal.IdGetter

interface EntityInfo<T> {
    fun getAllProperties(): Array<Property<T>>
    fun getIdProperty(): Property<T>
    fun getCursorFactory(): CursorFactory<T>
    fun getIdGetter(): IdGetter<T>
    fun getDbName(): String
    fun getEntityClass(): Class<T>
    fun getEntityName(): String
    fun getEntityId(): Int
}
