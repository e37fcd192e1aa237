package com.galleza.soulmatch

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.core.common.DialogController
import common.app.core.DialogQueueItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lib.app.core.DialogRequest

/**
 * The home screen's dialogs, shown one at a time: the waiting request of the lowest priority number goes first
 * (equal numbers in the order they came), the next once the shown one is dismissed or a request gives none.
 * Requests wait until [start] gives the activity to show them on; they are dropped when that activity is destroyed.
 */
object DialogQueueManager {
    private class Entry(val priority: Int, val create: suspend (FragmentActivity, CoroutineScope) -> DialogController?)

    private val waiting = mutableListOf<Entry>()
    private var host: FragmentActivity? = null
    private var busy = false

    fun enqueue(request: DialogRequest) = add(Entry(request.priority, request.create))

    fun enqueue(item: DialogQueueItem) = add(Entry(item.priority) { activity, scope -> item.create(activity, scope).await() })

    private fun add(entry: Entry) {
        waiting += entry
        next()
    }

    /** Shows the queue's dialogs on [activity] while it lives. */
    fun start(activity: FragmentActivity) {
        host = activity
        busy = false
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && host === activity) {
                host = null
                waiting.clear()
            }
        })
        next()
    }

    private fun next() {
        val activity = host ?: return
        if (busy) return
        val entry = waiting.minByOrNull { it.priority } ?: return
        waiting.remove(entry)
        busy = true
        activity.lifecycleScope.launch {
            val dialog = entry.create(activity, this)
            if (dialog == null || host !== activity) {
                busy = false
                next()
                return@launch
            }
            dialog.setOnDismissListener {
                busy = false
                next()
            }
            dialog.show()
        }
    }
}
