/*
 * Replaces MediaStore for tests with a content provider filled from a shared list. install clears
 * the list and registers the provider under MediaStore.AUTHORITY. addImage and addVideo write a
 * small JPEG into the app's cache dir and record an item for it. query answers with a MatrixCursor
 * built from the list. The list sits in the companion object, so every provider instance sees the
 * same items until the next install.
 */
package com.galleza.soulmatch

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The phone's media store as a test fills it: image and video files in folders, served at content://media. */
class FakeMediaStore : ContentProvider() {
    /**
     * durationMs is 0 for images; video is what query uses to split image URIs from video URIs.
     */
    class Item(val id: Long, val file: File, val folder: String, val durationMs: Long, val video: Boolean)

    companion object {
        /**
         * Shared by all provider instances and kept until install clears it.
         */
        private val items = mutableListOf<Item>()

        fun install() {
            // Clearing before registering stops items from an earlier test from leaking into this
            // one.
            items.clear()
            // Robolectric creates the provider and registers it with the content resolver for
            // MediaStore.AUTHORITY.
            Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        }

        /** A picture taken into [folder]; the newest is listed first. */
        fun addImage(folder: String, name: String): File = add(folder, "$name.jpg", 0, false)

        /** A video of [seconds] in the camera folder, whose first frame can be read. */
        fun addVideo(name: String, seconds: Int): File = add("Camera", "$name.mp4", seconds * 1000L, true).also {
            // Registers an 8×8 bitmap as the frame at time 0 for the file's path, so a
            // MediaMetadataRetriever reading that path gets a frame.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(it.absolutePath), 0,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        }

        private fun add(folder: String, name: String, durationMs: Long, video: Boolean): File {
            // Files are named by [name] alone in the cache dir, so two items with the same name
            // share one file, and the later write replaces it.
            val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
            // A video's file also holds JPEG bytes; only the frame registered in addVideo makes it
            // readable as a video.
            file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // The id is the list size plus one, so the third item added gets id 3. Ids never
            // repeat within one install, because single items are never removed.
            items += Item(items.size + 1L, file, folder, durationMs, video)
            return file
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // Any URI with a "video" path segment returns the videos; every other URI returns the
        // images.
        val video = "video" in uri.pathSegments
        return MatrixCursor(projection).apply {
            // asReversed puts the newest first: images added with ids 1, 2 and 3 come back as rows
            // 3, 2, 1. Selection, its arguments and sort order are not used.
            items.filter { it.video == video }.asReversed().forEach { item ->
                addRow(projection!!.map {
                    // Each requested column is filled in projection order; columns other than
                    // these four get null.
                    when (it) {
                        MediaStore.MediaColumns._ID -> item.id
                        MediaStore.MediaColumns.DATA -> item.file.absolutePath
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> item.folder
                        MediaStore.MediaColumns.DURATION -> item.durationMs
                        else -> null
                    }
                })
            }
        }
    }

    /**
     * Returning true reports that the provider started.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    /**
     * Inserts are not stored; items come only from addImage and addVideo.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /**
     * Delete and update change nothing and report 0 rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
