package e.v.a

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Members of real androidx.recyclerview classes, called by their shrunk names.

/** LinearLayoutManager.findFirstCompletelyVisibleItemPosition */
fun LinearLayoutManager.z() = findFirstCompletelyVisibleItemPosition()

/** LinearLayoutManager.findLastVisibleItemPosition */
fun LinearLayoutManager.A() = findLastVisibleItemPosition()

/** LinearLayoutManager.findLastCompletelyVisibleItemPosition */
fun LinearLayoutManager.D() = findLastCompletelyVisibleItemPosition()

/** GridLayoutManager.getSpanCount */
fun GridLayoutManager.B0() = spanCount

/** RecyclerView.ItemAnimator.setChangeDuration */
fun RecyclerView.ItemAnimator.y(duration: Long) {
    changeDuration = duration
}
