package shared.app.core.widget.drag.snapshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

object ViewSnapshotUtils {
    /** A bitmap of [view] as drawn now, on [background] (a colour; 0 leaves it clear). */
    fun createBitmap(view: View, background: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (background != 0) canvas.drawColor(background)
        view.draw(canvas)
        return bitmap
    }
}
