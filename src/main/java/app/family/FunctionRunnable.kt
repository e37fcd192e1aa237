/*
 * Wraps a lambda as a Runnable that runs it once per run().
 */
package app.family

class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
