package lib.app.common

/** Told when a cache clearing starts and when it has finished (both on the main thread). */
interface ClearCacheListener {
    fun onStart()
    fun onFinish()
}
