package lib.kit.utils.collection

object CollectionUtils {
    /** Whether [a] and [b] hold equal elements in the same order (two empty or null lists count as the same). */
    @JvmStatic
    fun sameElements(a: List<*>?, b: List<*>?): Boolean = a.orEmpty() == b.orEmpty()
}
