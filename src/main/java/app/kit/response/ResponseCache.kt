package app.kit.response

/**
 * A store of a request's last accepted answer, named by type in the full RetrofitManager.request form (made with its
 * no-arg constructor): its stored answer is delivered first, and each accepted success replaces it.
 */
interface ResponseCache<R> {
    fun get(): R?

    fun put(value: R)
}
