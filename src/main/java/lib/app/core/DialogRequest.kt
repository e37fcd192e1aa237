package lib.app.core

import androidx.fragment.app.FragmentActivity
import app.core.common.DialogController
import kotlinx.coroutines.CoroutineScope

/** A dialog the home screen's queue shows in turn: [create] makes it on the top activity, or gives null for none. */
class DialogRequest(
    val priority: Int,
    val create: suspend (FragmentActivity, CoroutineScope) -> DialogController?
)
