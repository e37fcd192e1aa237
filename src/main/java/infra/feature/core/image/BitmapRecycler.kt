package infra.feature.core.image

import android.graphics.Bitmap

/** Frees bitmaps that are no longer shown. */
object BitmapRecycler {
    fun canRecycle(bitmap: Bitmap?): Boolean = bitmap != null && !bitmap.isRecycled

    fun recycle(bitmap: Bitmap?) {
        if (canRecycle(bitmap)) bitmap?.recycle()
    }
}
