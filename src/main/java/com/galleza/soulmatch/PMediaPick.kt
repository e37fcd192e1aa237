package com.galleza.soulmatch

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.galleza.soulmatch.util.ImageMediaBean
import com.galleza.soulmatch.util.MediaAlbum
import com.galleza.soulmatch.util.MediaBean
import com.galleza.soulmatch.util.VideoMediaBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The media picker's data: the device's images and videos in albums (read from the media store, shared by every
 * picker) and one picker's selection of images and of videos. Its adapters are told when either changes.
 */
class PMediaPick {
    private val images = Selection()
    private val videos = Selection()
    private val adapters = mutableListOf<MediaAdapter>()

    fun selectedImages() = images

    fun selectedVideos() = videos

    fun indexOfSelected(media: MediaBean) = (if (media is VideoMediaBean) videos else images).indexOf(media)

    /** Selects [media], or unselects it if it was selected: true when it is now selected. */
    fun selectMedia(media: MediaBean): Boolean {
        val selection = if (media is VideoMediaBean) videos else images
        val selected = !selection.remove(media) && selection.add(media)
        selection.selectNum.value = selection.size
        adapters.forEach { it.notifyItemRangeChanged(0, it.itemCount, SELECTION) }
        return selected
    }

    fun clear() {
        images.clear()
        videos.clear()
        images.selectNum.value = 0
        videos.selectNum.value = 0
    }

    /** Reads the media store again and fills the albums. */
    fun init(context: Context) {
        val resolver = context.applicationContext.contentResolver
        GlobalScope.launch(Dispatchers.Main) {
            val (imageList, videoList) = withContext(Dispatchers.IO) {
                query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false) to
                    query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
            }
            imageAlbums.fill(imageList)
            videoAlbums.fill(videoList)
            adapters.forEach { it.notifyDataSetChanged() }
        }
    }

    /** Each item with its folder's name, newest first. */
    private fun query(resolver: android.content.ContentResolver, uri: Uri, video: Boolean): List<Pair<String, MediaBean>> {
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION)
        val list = mutableListOf<Pair<String, MediaBean>>()
        resolver.query(uri, if (video) columns else columns.take(3).toTypedArray(), null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) {
                val path = it.getString(1) ?: continue
                val itemUri = ContentUris.withAppendedId(uri, it.getLong(0))
                val bean = if (video) VideoMediaBean(path, itemUri, (it.getLong(3) / 1000).toInt()) else ImageMediaBean(path, itemUri)
                list += (it.getString(2) ?: "") to bean
            }
        }
        return list
    }

    /** The selected media of one kind, in the order picked, and their count. */
    class Selection : ArrayList<MediaBean>() {
        val selectNum = MutableLiveData(0)
    }

    /** The albums of one kind: the album of all under [ALL_ALBUM_KEY], then one per folder, each told when added. */
    class Albums(allName: String) : LinkedHashMap<String, MediaAlbum>() {
        val albumChangeLiveData: MutableLiveData<MediaAlbum>

        init {
            val all = MediaAlbum(allName)
            put(ALL_ALBUM_KEY, all)
            albumChangeLiveData = MutableLiveData(all)
        }

        fun fill(list: List<Pair<String, MediaBean>>) {
            getValue(ALL_ALBUM_KEY).setItems(list.map { it.second })
            list.groupBy({ it.first }, { it.second }).filterKeys { it.isNotEmpty() }.forEach { (name, items) ->
                val album = get(name) ?: MediaAlbum(name).also {
                    put(name, it)
                    albumChangeLiveData.value = it
                }
                album.setItems(items)
            }
        }
    }

    /** Shows the media of an album; a selection change rebinds only the holders' selection marks. */
    abstract class MediaAdapter(private val mediaPick: PMediaPick) : RecyclerView.Adapter<MediaHolder>() {
        private var current: MediaAlbum? = null
        val album: MediaAlbum? get() = current

        init {
            mediaPick.adapters += this
        }

        fun setAlbum(album: MediaAlbum?) {
            current = album
            notifyDataSetChanged()
        }

        fun indexOf(media: MediaBean) = current?.items?.indexOf(media) ?: -1

        override fun getItemCount() = current?.items?.size ?: 0

        override fun getItemViewType(position: Int) = if (current?.items?.get(position) is VideoMediaBean) 2 else 1

        override fun onBindViewHolder(holder: MediaHolder, position: Int) {
            holder.bind(current!!.items[position])
        }

        override fun onBindViewHolder(holder: MediaHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) onBindViewHolder(holder, position)
            else holder.updateSelection(mediaPick.indexOfSelected(holder.mediaBean))
        }
    }

    /** One media item; [updateSelection] gets its place in the selection, -1 when not selected. */
    abstract class MediaHolder(itemView: View, private val mediaPick: PMediaPick) : RecyclerView.ViewHolder(itemView) {
        lateinit var mediaBean: MediaBean

        open fun bind(mediaBean: MediaBean) {
            this.mediaBean = mediaBean
            updateSelection(mediaPick.indexOfSelected(mediaBean))
        }

        abstract fun updateSelection(position: Int)
    }

    companion object {
        const val ALL_ALBUM_KEY = "all_album_key"
        private const val SELECTION = "selection"
        val imageAlbums = Albums("所有图片")
        val videoAlbums = Albums("所有视频")
    }
}
