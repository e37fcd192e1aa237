package app.framework.common.view

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine scope of [view]: the jobs launched in it are cancelled each time the view is detached from its
 * window. The scope itself stays usable, so a view that is attached again (a recycled row) launches anew.
 */
class ViewCoroutineScope(view: View, override val coroutineContext: CoroutineContext) : CoroutineScope,
    View.OnAttachStateChangeListener {

    init {
        view.addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {
        coroutineContext.cancelChildren()
    }
}
