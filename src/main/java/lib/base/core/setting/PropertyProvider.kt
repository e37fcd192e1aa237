package lib.base.core.setting

/** A source of a setting's value as JSON. */
interface PropertyProvider {
    suspend fun fetchJson(): Any?
}
