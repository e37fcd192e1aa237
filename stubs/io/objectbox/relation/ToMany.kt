// Stand-in for ObjectBox's to-many relation: a plain list the entity creates itself (no byte-code
// step), `ToMany(this, Entity_.field)`. Putting the source puts its targets and keeps their ids; reading
// the source fills a new list from the target box.
package io.objectbox.relation

class ToMany<T>(
    @Transient val sourceEntity: Any?,
    @Transient val relationInfo: RelationInfo<*, T>?
) : ArrayList<T>()
