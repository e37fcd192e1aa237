package infra.feature.core.link.texture

/** Sizes a texture view so that content of [contentWidth] x [contentHeight] fills [width] x [height] without distortion (cropping the overflow). */
object TextureSizeHelper {
    fun adjustTextureSize(width: Int, height: Int, contentWidth: Int, contentHeight: Int): Pair<Int, Int> {
        if (contentWidth <= 0 || contentHeight <= 0) return width to height
        val scale = maxOf(width.toFloat() / contentWidth, height.toFloat() / contentHeight)
        return (contentWidth * scale).toInt() to (contentHeight * scale).toInt()
    }
}
