// Stand-in for ObjectBox's to-one relation: a holder the entity creates itself (no byte-code step),
// `ToOne(this, Entity_.field)`. Putting the source puts the target and keeps its id; reading the source
// reads the target from its box.
package io.objectbox.relation

class ToOne<T>(
    @Transient val sourceEntity: Any?,
    @Transient val relationInfo: RelationInfo<*, T>?
) {
    var target: T? = null
}
