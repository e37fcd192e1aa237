/*
 * Reports true for a null collection or for one with no elements.
 */
package core.base.lib.kit.util.collection

object CollectionUtil {
    fun isEmpty(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()
}
