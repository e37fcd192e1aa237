package lib.foundation.common.repository.provider

/** An entity a store provider keeps: [id] names it, [providerUnique] is its key in the provider. */
open class ProviderBaseEntity {
    var id: Int = 0

    override fun equals(other: Any?): Boolean = other is ProviderBaseEntity && other.javaClass == javaClass && other.id == id

    override fun hashCode(): Int = id

    open fun providerUnique(): String = id.toString()
}
