package lib.base.core.service.provider

import java.util.concurrent.ConcurrentHashMap

/** The app's services by type: one instance of each, made on first use. */
object ServiceProvider {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(type: Class<T>): T = services.getOrPut(type) { type.getDeclaredConstructor().newInstance() } as T
}
