package i.q.a

import com.opensource.svgaplayer.SVGACallback

/** SVGAPlayer's SVGACallback under its shrunk name: `b()` = onRepeat, `a(frame, percentage)` = onStep. */
interface b : SVGACallback {
    fun b()

    fun a(frame: Int, percentage: Double)

    override fun onRepeat() = b()

    override fun onStep(frame: Int, percentage: Double) = a(frame, percentage)
}
