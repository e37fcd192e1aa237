package common.app.core

import androidx.fragment.app.FragmentActivity
import app.core.common.DialogController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/** A dialog the home screen's queue shows in turn, made asynchronously in the queue's scope (null: none). */
class DialogQueueItem(
    val priority: Int,
    val create: (FragmentActivity, CoroutineScope) -> Deferred<DialogController?>
)
