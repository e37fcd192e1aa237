/*
 * Frame layout that draws a bitmap of a dragged list item on top of its children, following the
 * drag. captureSnapshot takes the bitmap. onChildDraw, called from the drag touch callback, moves
 * it each frame through showSnapshot. dispatchDraw paints it over everything, and clearSnapshot
 * frees it when the drag is done.
 */
package com.galleza.soulmatch.view.drag_photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import shared.app.core.widget.drag.DragViewHolder
import shared.app.core.widget.drag.snapshot.ViewSnapshotUtils
import shared.app.core.widget.drag.touch.DragTouchCallback

class ParentView : FrameLayout, DragTouchCallback.OnChildDrawListener {

    private val snapshotBounds: Rect = Rect()
    private var snapshot: Bitmap? = null
    /**
     * Filled with the list's window position on each onChildDraw call and exposed through ints.
     */
    private val location = IntArray(2)


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dx: Float, dy: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val item = viewHolder.itemView
        val x = item.left + dx
        val y = item.top + dy
        recyclerView.getLocationInWindow(location)

        snapshot?.also {
            // recyclerView.x and y shift the item's position inside the list into the coordinates
            // of the list's parent.
            showSnapshot(it, x, y, recyclerView.x, recyclerView.y)
        }
    }

    val ints: IntArray
        get() = location

    fun clearSnapshot() {
        snapshotBounds.setEmpty()
        snapshot?.also { shot ->
            if (!shot.isRecycled) {
                shot.recycle()
            }
            snapshot = null
        }
    }

    fun showSnapshot(result: Bitmap, x: Float, y: Float, locationX: Float, locationY: Float) {
        snapshot = result
        // Each side is padded by 5% of the bitmap width
        val padding = result.width * 0.1f * 0.5f
        val left = x + locationX
        val top = y + locationY
        this.snapshotBounds.set(
            (left - padding).toInt(),
            (top - padding).toInt(),
            (left + result.width + padding).toInt(),
            (top + result.height + padding).toInt()
        )
        invalidate()
    }

    /**
     * Captures the item view of [viewHolder] as the new snapshot, recycling the previous one.
     */
    fun captureSnapshot(viewHolder: DragViewHolder) {
        snapshot?.also { shot ->
            if (!shot.isRecycled) {
                shot.recycle()
            }
        }
        // The bounds are not reset here, so the new bitmap is drawn at the last rectangle until
        // showSnapshot runs again.
        snapshot = ViewSnapshotUtils.createBitmap(viewHolder.itemView, 0)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first so the snapshot sits above them.
        super.dispatchDraw(canvas)
        snapshot?.also { result ->
            if (!result.isRecycled) {
                canvas.drawBitmap(result, null, snapshotBounds, null)
            }
        }
    }
}
