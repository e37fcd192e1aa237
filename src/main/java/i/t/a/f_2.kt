package i.t.a

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * GL texture helpers under their shrunk name: `g(bitmap, path, options)` uploads the bitmap (or
 * the image file at path) to a new 2D texture and returns {textureId, width, height}, or null when
 * there is no image; `b(textureId)` deletes a texture. Need a current GL context.
 */
object f_2 {
    @JvmStatic
    fun g(bitmap: Bitmap?, path: String?, options: BitmapFactory.Options?): IntArray? {
        val image = bitmap ?: path?.let { BitmapFactory.decodeFile(it, options) } ?: return null
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        val result = intArrayOf(ids[0], image.width, image.height)
        if (image !== bitmap) image.recycle()
        return result
    }

    @JvmStatic
    fun b(textureId: Int) = GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
}
