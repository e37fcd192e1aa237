package lib.base.core.media.cache

import com.facebook.drawee.backends.pipeline.Fresco

/** The cache of downloaded images and media: Fresco's disk caches. */
object MediaCache {
    /** Bytes the disk caches hold. */
    fun cacheSize(): Long {
        val factory = Fresco.getImagePipelineFactory()
        return listOf(factory.mainFileCache, factory.smallImageFileCache).sumOf { cache ->
            cache.size.coerceAtLeast(0)
        }
    }

    /** Empties the disk and memory caches. */
    fun clear() = Fresco.getImagePipeline().clearCaches()
}
