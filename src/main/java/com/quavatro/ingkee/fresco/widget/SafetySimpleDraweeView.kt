package com.quavatro.ingkee.fresco.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Fresco's SimpleDraweeView that does not crash the app when drawing fails (a bitmap recycled
 * under it): that frame is skipped and logged.
 */
open class SafetySimpleDraweeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleDraweeView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: RuntimeException) {
            Log.e("SafetySimpleDraweeView", "onDraw", e)
        }
    }
}
