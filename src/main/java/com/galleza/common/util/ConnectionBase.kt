package com.galleza.common.util

import android.app.Application

/**
 * A part of the app that follows the app's life. [ComponentRegistry] calls the hooks: created
 * with the Application, then told the app is ready and started up, and told when a user logs in
 * and when the user logs out (its per-user state is reset).
 */
open class ConnectionBase {

    open fun initialize(application: Application) {}

    open fun onAppAttached(application: Application) {}

    open fun onAppStartUp() {}

    open fun onLogin() {}

    open fun reset() {}
}

/** Holds every [ConnectionBase] of the app and calls their hooks. */
object ComponentRegistry {
    private val components = ArrayList<ConnectionBase>()

    fun register(vararg component: ConnectionBase) {
        // Each Application registers its own; one made later in the process (as each test makes) takes the place
        // of the one before, so a login is not handled twice. The one replaced lets go of what it holds.
        val replaced = components.filter { old -> component.any { it.javaClass == old.javaClass } }
        replaced.filter { old -> component.none { it === old } }.forEach { it.reset() }
        components.removeAll(replaced)
        components.addAll(component)
    }

    /** Called from Application.onCreate: creates every component, then reports the app ready and started. */
    fun start(application: Application) {
        components.forEach { it.initialize(application) }
        components.forEach { it.onAppAttached(application) }
        components.forEach { it.onAppStartUp() }
    }

    fun dispatchLogin() = components.forEach { it.onLogin() }

    fun dispatchLogout() = components.forEach { it.reset() }
}
