package com.quavatro.meelivevideo

/** Pixel format conversions for the face detector. */
object YUVTools {
    /**
     * RGBA bytes ([src], as glReadPixels gives them) of a [width] x [height] frame to I420 in [dst] (the Y plane,
     * then U and V at a quarter size each), with the BT.601 integer coefficients.
     */
    @JvmStatic
    fun ARGBToYUV420(src: ByteArray, dst: ByteArray, width: Int, height: Int) {
        val size = width * height
        var u = size
        var v = size + size / 4
        for (y in 0 until height) {
            for (x in 0 until width) {
                val i = (y * width + x) * 4
                val r = src[i].toInt() and 0xff
                val g = src[i + 1].toInt() and 0xff
                val b = src[i + 2].toInt() and 0xff
                dst[y * width + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).coerceIn(0, 255).toByte()
                if (y % 2 == 0 && x % 2 == 0) {
                    dst[u++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                    dst[v++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                }
            }
        }
    }
}
