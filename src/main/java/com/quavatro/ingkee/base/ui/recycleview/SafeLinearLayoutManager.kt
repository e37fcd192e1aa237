package com.quavatro.ingkee.base.ui.recycleview

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBounds
 * error (an adapter changed without the matching notify): the layout pass is dropped and logged
 * instead of crashing the app.
 */
open class SafeLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    /** setStackFromEnd, by its shrunk name. */
    fun i0(stackFromEnd: Boolean) = setStackFromEnd(stackFromEnd)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("SafeLinearLayoutManager", "onLayoutChildren", e)
        }
    }
}
