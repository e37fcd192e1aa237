// Stand-in for ObjectBox's relation metadata (the `Entity_` field naming a ToMany); reads load relations eagerly.
package io.objectbox.relation

import io.objectbox.EntityInfo

class RelationInfo<S, T>(
    val sourceInfo: EntityInfo<S>?,
    val targetInfo: EntityInfo<T>?,
    val name: String
)
