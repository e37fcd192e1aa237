// Stand-in: the Inke video effect engine's transcoder (native). Nothing is encoded: a conversion copies the source
// to the target file as it is.
package com.quavatro.meelivevideo

import java.io.File

object VideoEffect {
    /** Converts [src] to an mp4 at [dst] of the given size, bit rate (kbps), frame rate and key-frame interval: 0 done, -1 failed. */
    @JvmStatic
    fun convertVideoMp4(src: String, dst: String, width: Int, height: Int, bitrate: Int, fps: Int, gop: Int): Int =
        try {
            File(src).copyTo(File(dst), overwrite = true)
            0
        } catch (e: Exception) {
            -1
        }
}
