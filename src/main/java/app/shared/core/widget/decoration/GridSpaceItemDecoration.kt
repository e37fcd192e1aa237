package app.shared.core.widget.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps in a grid of [spanCount] columns: [columnSpace] px between columns (none at the outer edges, each cell
 * giving up the same width) and [rowSpace] px above every row but the first.
 */
class GridSpaceItemDecoration(
    private val spanCount: Int,
    private val columnSpace: Int,
    private val rowSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        outRect.left = column * columnSpace / spanCount
        outRect.right = columnSpace - (column + 1) * columnSpace / spanCount
        outRect.top = if (position < spanCount) 0 else rowSpace
    }
}
