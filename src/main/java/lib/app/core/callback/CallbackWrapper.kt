package lib.app.core.callback

/** A completion callback that ignores the outcome it is given: `CallbackWrapper { ... }`. */
class CallbackWrapper(private val block: () -> Unit) : (Any?) -> Unit {
    override fun invoke(outcome: Any?) = block()
}
