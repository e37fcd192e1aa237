/*
 * An ItemTouchHelper callback that turns long-press drags into position moves. A drag reports each
 * step to the onMove lambda and then tells the adapter, so the lambda must have already reordered
 * the backing data. Swiping is switched off. Drawing is handed to the listener only while a row is
 * being dragged.
 */
package shared.app.core.widget.drag.touch

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag of a list's rows in any direction: [onMove] moves the item from one position to another, and
 * [drawListener] draws the dragged row (instead of the list drawing it in place).
 */
class DragTouchCallback(
    private val drawListener: OnChildDrawListener?,
    private val onMove: (from: Int, to: Int) -> Unit
) : ItemTouchHelper.Callback() {

    interface OnChildDrawListener {
        fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dx: Float, dy: Float, actionState: Int, isCurrentlyActive: Boolean)
    }

    /**
     * Drag flags allow all four directions, and the swipe flags are 0, which is why onSwiped does
     * nothing.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Both positions are read before notifyItemMoved runs. For example, dragging row 2 over
        // row 4 calls onMove(2, 4) and then notifyItemMoved(2, 4).
        onMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        recyclerView.adapter?.notifyItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        // Returning true tells ItemTouchHelper that the move happened, so it goes on tracking the
        // row at its new place.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    /**
     * When the listener draws, super's default translation of the row is skipped, so the listener
     * must move the view itself. Idle and swipe states, and the case with no listener, keep the
     * default drawing.
     */
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val listener = drawListener
        if (listener == null || actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        } else {
            listener.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }
}
