package com.galleza.common.util

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A LifecycleOwner that follows a (recycled) item view: resumed while the view is attached, stopped while it is
 * detached. [reset] (or [clear]) destroys the current lifecycle, which drops every observer bound to it and every
 * value kept with [put], and starts a fresh one for the next binding.
 */
class LifeOwner(private val view: View) : LifecycleOwner, View.OnAttachStateChangeListener {
    private var registry = newRegistry()
    private val values = HashMap<String, Any?>()

    init {
        view.addOnAttachStateChangeListener(this)
    }

    override fun getLifecycle(): Lifecycle = registry

    /** Keeps [value] under [key] until the next [reset]. */
    fun put(key: String, value: Any?) {
        values[key] = value
    }

    fun reset() {
        // Observers check this owner's lifecycle when they get ON_DESTROY, so the old registry must still be
        // current while it is destroyed.
        registry.currentState = Lifecycle.State.DESTROYED
        values.clear()
        registry = newRegistry()
    }

    fun clear() = reset()

    override fun onViewAttachedToWindow(v: View) {
        registry.currentState = Lifecycle.State.RESUMED
    }

    override fun onViewDetachedFromWindow(v: View) {
        registry.currentState = Lifecycle.State.CREATED
    }

    private fun newRegistry() = LifecycleRegistry(this).apply {
        currentState = if (view.isAttachedToWindow) Lifecycle.State.RESUMED else Lifecycle.State.CREATED
    }
}
