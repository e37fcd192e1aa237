package com.galleza.soulmatch

import app.infra.device.android.album.StoragePaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.app.common.ClearCacheListener
import lib.base.core.media.cache.MediaCache
import java.io.File
import java.util.Locale

/** The bytes held by [file], or by everything below it for a folder. */
fun fileSize(file: File): Long = if (file.isDirectory) file.listFiles().orEmpty().sumOf { fileSize(it) } else file.length()

/** [bytes] as the settings screen shows a size: "0B", "512B", "1.5KB", "12.3MB", "1.02GB". */
fun formatSize(bytes: Long): String {
    if (bytes < 1024) return "${bytes}B"
    val units = listOf("KB", "MB", "GB")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, if (value < 100) "%.1f%s" else "%.0f%s", value, units[unit])
}

/** Empties the caches the settings screen counts: the media cache, the cache and download folders and the gift resources. */
suspend fun clearCache(listener: ClearCacheListener) {
    listener.onStart()
    withContext(Dispatchers.IO) {
        MediaCache.clear()
        listOf(File(StoragePaths.cacheDir()), File(StoragePaths.downloadDir()), GiftResourceManager.resourceDir())
            .forEach { dir -> dir.listFiles().orEmpty().forEach { it.deleteRecursively() } }
    }
    listener.onFinish()
}
