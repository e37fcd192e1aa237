package app.module.base.ui.text.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image span drawn centred on the middle of the text line; a drawable taller than the font widens the line
 * evenly above and below.
 */
class VerticalImageSpan(drawable: Drawable, verticalAlignment: Int = ALIGN_CENTER) : ImageSpan(drawable, verticalAlignment) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            val font = paint.fontMetricsInt
            fm.ascent = font.ascent
            fm.descent = font.descent
            fm.top = font.top
            fm.bottom = font.bottom
            val fontHeight = font.descent - font.ascent
            if (bounds.height() > fontHeight) {
                val center = font.ascent + fontHeight / 2
                fm.ascent = center - bounds.height() / 2
                fm.top = fm.ascent
                fm.descent = fm.ascent + bounds.height()
                fm.bottom = fm.descent
            }
        }
        return bounds.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val font = paint.fontMetricsInt
        // y is the baseline; the text's middle is halfway between its ascent and descent.
        val transY = y + (font.ascent + font.descent) / 2 - d.bounds.height() / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
