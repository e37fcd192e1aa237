package com.quavatro.ingkee.base.ui.recycleview

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A GridLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBounds
 * error (an adapter changed without the matching notify): the layout pass is dropped and logged
 * instead of crashing the app.
 */
open class SafeGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("SafeGridLayoutManager", "onLayoutChildren", e)
        }
    }
}
