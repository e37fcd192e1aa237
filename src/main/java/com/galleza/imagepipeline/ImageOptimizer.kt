package com.galleza.imagepipeline

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.module.base.storage.dir.CacheDirs
import app.module.base.storage.file.FileNames
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Makes pictures small enough to upload: at most [MAX_SIDE] pixels on the long side, as JPEG. */
object ImageOptimizer {
    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /** Writes [source] optimized to the file [des]; false when [source] can't be decoded or [des] written. */
    fun optimize(source: String, des: String): Boolean {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return false
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2
        val decoded = BitmapFactory.decodeFile(source, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: return false
        val longSide = maxOf(decoded.width, decoded.height)
        val bitmap = if (longSide <= MAX_SIDE) decoded else Bitmap.createScaledBitmap(
            decoded,
            maxOf(1, decoded.width * MAX_SIDE / longSide),
            maxOf(1, decoded.height * MAX_SIDE / longSide),
            true
        ).also { if (it !== decoded) decoded.recycle() }
        return try {
            FileOutputStream(des).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        } catch (e: IOException) {
            false
        } finally {
            bitmap.recycle()
        }
    }

    /** [source] optimized into the image cache; the path of the result. Throws when it can't be optimized. */
    fun optimize(source: String): String {
        val des = File(CacheDirs.getImageDir(), FileNames.nameOf(source)).absolutePath
        if (!optimize(source, des)) throw IOException("can't optimize $source")
        return des
    }
}
