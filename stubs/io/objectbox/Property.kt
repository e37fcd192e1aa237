// Stand-in for ObjectBox's property handle: queries read the field of this name from each stored object.
package io.objectbox

class Property<T> @JvmOverloads constructor(
    val entity: EntityInfo<T>?,
    val ordinal: Int,
    val id: Int,
    val type: Class<*>,
    val name: String,
    val isId: Boolean = false,
    val dbName: String = name
)
