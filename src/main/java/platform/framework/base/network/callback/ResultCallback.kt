package platform.framework.base.network.callback

/** The outcome of an HttpRequester request: the filled response, or the failure's code and message ("" if none). */
interface ResultCallback<T> {
    fun onSuccess(response: T)

    fun onFailure(code: Int, message: String)
}
