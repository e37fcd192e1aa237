// Stand-in for ObjectBox's box: keeps copies of the put objects by id (so a later change to an object
// is stored only when it is put again). A ToMany or ToOne field is stored as its targets' ids, its targets
// put into their own box; each read builds a new object with the relations filled from the target box.
package io.objectbox

import io.objectbox.annotation.Id
import io.objectbox.query.QueryBuilder
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.TreeMap

class Box<T> internal constructor(internal val store: BoxStore, internal val entityClass: Class<T>) {
    private val objects = TreeMap<Long, T>()
    private val relations = HashMap<Field, HashMap<Long, List<Long>>>()
    private var lastId = 0L

    private val fields: List<Field> = generateSequence<Class<*>>(entityClass) { it.superclass }
        .takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
        .onEach { it.isAccessible = true }
        .toList()
    private val idField = fields.firstOrNull { it.isAnnotationPresent(Id::class.java) }
        ?: fields.first { it.name == "id" }
    private val toManyFields = fields.filter { ToMany::class.java.isAssignableFrom(it.type) }
    private val toOneFields = fields.filter { ToOne::class.java.isAssignableFrom(it.type) }
    private val plainFields = fields - toManyFields.toSet() - toOneFields.toSet()

    fun query(): QueryBuilder<T> = QueryBuilder(this)

    fun put(entity: T): Long {
        val id = synchronized(store.lock) { store(entity) }
        // Change listeners run right here, on the thread that called put; ObjectBox hands
        // observers their notifications on its own background thread.
        store.changed(entityClass)
        return id
    }

    fun put(entities: Collection<T>) {
        synchronized(store.lock) { entities.forEach { store(it) } }
        store.changed(entityClass)
    }

    fun get(id: Long): T? = synchronized(store.lock) { objects[id]?.let { read(it) } }

    fun getAll(): List<T> = synchronized(store.lock) { objects.values.map { read(it) } }

    fun count(): Long = synchronized(store.lock) { objects.size.toLong() }

    fun remove(id: Long) {
        synchronized(store.lock) {
            objects.remove(id)
            relations.values.forEach { it.remove(id) }
        }
        store.changed(entityClass)
    }

    fun remove(entity: T) = remove(idField.getLong(entity))

    fun removeAll() {
        synchronized(store.lock) {
            objects.clear()
            relations.clear()
        }
        store.changed(entityClass)
    }

    internal fun valueOf(entity: T, name: String): Any? =
        fields.firstOrNull { it.name == name }?.get(entity)

    private fun store(entity: T): Long {
        var id = idField.getLong(entity)
        if (id == 0L) {
            id = ++lastId
            idField.setLong(entity, id)
        } else {
            // Any nonzero id is taken as given and only raises the sequence, unlike ObjectBox,
            // which rejects a put with an unknown id unless the @Id is marked assignable.
            lastId = maxOf(lastId, id)
        }
        val copy = newInstance()
        plainFields.forEach { it.set(copy, it.get(entity)) }
        objects[id] = copy
        toManyFields.forEach { field ->
            val targets = field.get(entity) as? ToMany<*> ?: return@forEach
            val targetBox = store.boxFor(targetClass(field))
            // Every target is stored again, changed or not; ObjectBox puts only new targets along
            // with the source.
            relations.getOrPut(field) { HashMap() }[id] = targets.map { targetBox.storeAny(it) }
            store.changed(targetBox.entityClass)
        }
        toOneFields.forEach { field ->
            val target = (field.get(entity) as? ToOne<*>)?.target
            val targetBox = store.boxFor(targetClass(field))
            relations.getOrPut(field) { HashMap() }[id] = listOfNotNull(target?.let { targetBox.storeAny(it) })
            store.changed(targetBox.entityClass)
        }
        return id
    }

    @Suppress("UNCHECKED_CAST")
    private fun storeAny(entity: Any?) = store(entity as T)

    private fun read(stored: T): T {
        val copy = newInstance()
        plainFields.forEach { it.set(copy, it.get(stored)) }
        toManyFields.forEach { field ->
            val targetBox = store.boxFor(targetClass(field))
            val list = ToMany<Any?>(copy, null)
            relations[field]?.get(idField.getLong(stored))?.forEach { targetBox.get(it)?.let(list::add) }
            field.set(copy, list)
        }
        toOneFields.forEach { field ->
            val targetBox = store.boxFor(targetClass(field))
            field.set(copy, ToOne<Any?>(copy, null).apply {
                target = relations[field]?.get(idField.getLong(stored))?.firstOrNull()?.let { targetBox.get(it) }
            })
        }
        return copy
    }

    private fun newInstance(): T = entityClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    private fun targetClass(field: Field): Class<*> =
        (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
}
