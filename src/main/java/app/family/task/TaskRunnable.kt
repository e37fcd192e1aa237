/*
 * Wraps a lambda as a Runnable that runs it once per run().
 */
package app.family.task

class TaskRunnable(private val action : () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
