package lib.app.ui.recycler.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.soulmatch.util.dpToPixelsInt

/** Spaces a list's items: [horizontal] dp beside, [vertical] dp below and [edge] dp around the list's edge. */
class SpaceItemDecoration(private val horizontal: Int, private val vertical: Int, private val edge: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val columns = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val top = if (parent.getChildAdapterPosition(view) in 0 until columns) edge.dpToPixelsInt() else 0
        outRect.set(horizontal.dpToPixelsInt(), top, horizontal.dpToPixelsInt(), vertical.dpToPixelsInt())
    }
}
