package e.v.a

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** androidx.recyclerview.widget.PagerSnapHelper under its shrunk name: `b(rv)` = attachToRecyclerView(rv). */
class s_2 : PagerSnapHelper() {
    fun b(recyclerView: RecyclerView?) = attachToRecyclerView(recyclerView)
}
