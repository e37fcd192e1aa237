/*
 * Cancels coroutine jobs when the UI they serve goes away. View bindings go to ViewJobBinding,
 * which cancels on the view's detach and, for bindInVisibility, on any layout pass that finds it
 * hidden; owner bindings go to bindOwner, which cancels on ON_DESTROY. Listeners are removed from
 * the job's completion handler, so a binding lasts only while its job runs. Every entry point
 * returns the job it was given, so calls chain.
 */
package com.galleza.common.util

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job

/** A job that [CoroutineViewBinder.bindToView] has bound to a view. */
typealias ViewLifecycleJob = Job

/**
 * Binds coroutine jobs to views: a bound job is cancelled when its view is detached from the window
 * ([bindInVisibility]: also when the view stops being shown). The binding goes away when the job ends.
 */
object CoroutineViewBinder {
    @JvmStatic
    fun bind(job: Job, view: View): Job = ViewJobBinding(job, view, false).start()

    @JvmStatic
    fun bindToView(job: Job, view: View): ViewLifecycleJob = bind(job, view)

    @JvmStatic
    fun bind(job: Job, owner: LifecycleOwner): Job = job.bindOwner(owner)

    @JvmStatic
    fun bindInVisibility(job: Job, view: View): Job = ViewJobBinding(job, view, true).start()

    /**
     * whileShown adds the layout check: any layout pass that finds View.isShown false (the view or
     * an ancestor not visible) cancels the job.
     */
    private class ViewJobBinding(private val job: Job, private val view: View, private val whileShown: Boolean) :
        View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

        fun start(): Job {
            view.addOnAttachStateChangeListener(this)
            if (whileShown) view.viewTreeObserver.addOnGlobalLayoutListener(this)
            job.invokeOnCompletion {
                view.removeOnAttachStateChangeListener(this)
                // Posted to the view's thread, since a completion handler runs on whichever thread
                // completes the job.
                if (whileShown) view.post { view.viewTreeObserver.removeOnGlobalLayoutListener(this) }
            }
            return job
        }

        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            if (whileShown) view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            job.cancel()
        }

        override fun onGlobalLayout() {
            if (!view.isShown) job.cancel()
        }
    }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Cancels this job when [owner] is destroyed (at once if it already is). */
private fun Job.bindOwner(owner: LifecycleOwner): Job {
    val lifecycle = owner.lifecycle
    // A lifecycle already destroyed sends no more events, so an observer would never fire; the job
    // is cancelled here instead.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        cancel()
        return this
    }
    val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) cancel() }
    lifecycle.addObserver(observer)
    // LifecycleRegistry accepts observer changes only on the main thread, so the removal goes
    // through the main looper.
    invokeOnCompletion { mainHandler.post { lifecycle.removeObserver(observer) } }
    return this
}

/**
 * Each extension below takes one of two paths: a view gets the detach-only binding, an owner gets
 * bindOwner.
 */
fun Job.bind(view: View): Job = CoroutineViewBinder.bind(this, view)

fun Job.bind(owner: LifecycleOwner): Job = bindOwner(owner)

infix fun Job.bindTo(view: View): Job = CoroutineViewBinder.bind(this, view)

fun Job.bindToView(view: View): Job = CoroutineViewBinder.bind(this, view)

fun Job.bindLifecycle(view: View): Job = CoroutineViewBinder.bind(this, view)

fun Job.bindLifecycle(owner: LifecycleOwner): Job = bindOwner(owner)

fun Job.bindToLifecycle(view: View): Job = CoroutineViewBinder.bind(this, view)

fun Job.bindToLifecycle(owner: LifecycleOwner): Job = bindOwner(owner)
