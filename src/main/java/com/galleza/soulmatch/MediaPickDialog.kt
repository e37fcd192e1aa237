/*
 * Runs a full-screen bottom dialog for picking either images or videos from device albums, then
 * passes the chosen list and its media type to onSelected. A two-page pager holds an image grid
 * and a video grid. Their adapters and the preview adapter share one selection model, mediaPick,
 * which is initialised in markShown and cleared in dismiss. Tapping a grid cell opens a
 * horizontal, snapping preview list over the same album, where one shared play holder plays
 * whichever video is fully visible once scrolling stops. Tab switches are refused while items of
 * the other type are selected, and confirmSelection reports images if any are selected, else
 * videos.
 */
package com.galleza.soulmatch

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils as ToastUtil
import com.facebook.drawee.view.SimpleDraweeView
import app.shared.core.widget.decoration.GridSpaceItemDecoration as GridSpacingItemDecoration
import com.galleza.deep.R
import com.galleza.soulmatch.custom.TextureRenderView
import com.galleza.soulmatch.util.ImageMediaBean
import com.galleza.soulmatch.util.MediaAlbum
import com.galleza.soulmatch.util.MediaBean
import com.galleza.soulmatch.util.MediaType
import com.galleza.soulmatch.util.VideoMediaBean
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.util.formatDuration
import com.galleza.soulmatch.view.BottomBaseDialog
import com.quavatro.ingkee.base.ui.viewpager.NonSwipeableViewPager
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import androidx.recyclerview.widget.PagerSnapHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * maxSelectNum is only checked by the image cells. The video grid instead masks every other video
 * once one is selected. videoRange is compared against VideoMediaBean.duration in whatever unit
 * that field holds. The preview will not select a video outside that range.
 */
class MediaPickDialog(
        fragmentActivity: FragmentActivity,
        private val maxSelectNum: Int = 9,
        private val supportMediaType: SupportMediaType = SupportMediaType.BOTH,
        private val videoRange: IntRange = 5..30,
        private val onSelected: ((List<MediaBean>, MediaType) -> Unit)? = null
) : BottomBaseDialog(fragmentActivity) {
    private val mediaPick = PMediaPick()
    private val imageAdapter = ImageAdapter()
    private val videoAdapter = VideoAdapter()
    private val previewAdapter = PreviewAdapter()
    /**
     * Resolved lazily on first use, so it is only read after setupContent has inflated the dialog
     * layout.
     */
    private val previewRecyclerView: RecyclerView by lazy {
        parent.findViewById<RecyclerView>(R.id.mediaPickPreviewRecyclerView)
    }
    private val viewPager: NonSwipeableViewPager by lazy {
        parent.findViewById<NonSwipeableViewPager>(R.id.mediaPickViewPager)
    }
    /**
     * Kept as a field because playVisibleVideo asks it for the first completely visible item.
     */
    private val previewLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    /**
     * A single player for all video preview cells. playVisibleVideo rebinds it to whichever
     * VideoPreviewHolder is fully visible, and dismiss releases it.
     */
    private val previewPlayHolder = PreviewPlayHolder()

    override fun isTouchOutsideDismissible() = false

    override fun isTransparentBar() = true

    /**
     * The selection is cleared after closing. Anything that needs the picked items must read them
     * before calling this, as onPrimaryActionClick does.
     */
    override fun dismiss() {
        super.dismiss()
        mediaPick.clear()
        previewPlayHolder.release()
    }

    /**
     * While the preview is open, back only hides the preview and pauses playback, and the dialog
     * stays open. Hiding it makes isPreviewShown false again, which re-enables tab switching.
     */
    override fun dismissIfCancelable() {
        if (isPreviewShown()) {
            previewRecyclerView.visibility = View.INVISIBLE
            previewPlayHolder.pause()
        } else {
            super.dismissIfCancelable()
        }
    }

    /**
     * Initialised on every show, which pairs with the clear() in dismiss so each showing starts
     * from a fresh selection.
     */
    override fun markShown() {
        super.markShown()
        mediaPick.init(requireContext())
    }

    /**
     * The spacer and the title guideline are both set to the status-bar height, so the content
     * starts below the transparent bar requested by isTransparentBar.
     */
    override fun setupContent(parent: FrameLayout) {
        val view = View.inflate(context, R.layout.dialog_media_pick, parent)
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(hostActivity)
        view.findViewById<Space>(R.id.statusBarSpace).run {
            layoutParams = LinearLayout.LayoutParams(0, statusBarHeight)
        }
        view.findViewById<Guideline>(R.id.titleGuideline).setGuidelineBegin(statusBarHeight)
        initWidget()
    }

    /**
     * Wires up the pager, the tabs, the preview list and the buttons. In VIDEO mode the photo tab
     * controls are hidden and the pager jumps to the video page right away. In IMAGE mode only the
     * video tab label is hidden. The photo tab and arrow start out selected.
     */
    @SuppressLint("SetTextI18n")
    private fun initWidget() {
        loadAlbums()
        viewPager.adapter = MediaPagerAdapter()
        when (supportMediaType) {
            SupportMediaType.IMAGE -> {
                parent.findViewById<TextView>(R.id.mediaPickVideo).visibility = View.GONE
            }
            SupportMediaType.VIDEO -> {
                parent.findViewById<ImageView>(R.id.mediaPickArrow).visibility = View.GONE
                parent.findViewById<TextView>(R.id.mediaPickPhoto).visibility = View.GONE
                parent.findViewById<ImageView>(R.id.mediaPickPhotoIndicator).visibility = View.GONE
                showVideoTab()
            }
            else -> {}
        }
        previewRecyclerView.layoutManager = previewLayoutManager
        previewRecyclerView.adapter = previewAdapter
        // A drag pauses the shared player, and reaching idle plays the newly visible cell, so
        // swiping from one video to the next switches playback.
        previewRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        previewPlayHolder.pause()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        playVisibleVideo()
                    }
                }
            }
        })
        // Snapping makes each swipe settle on one item, which gives
        // findFirstCompletelyVisibleItemPosition a cell to return in playVisibleVideo.
        PagerSnapHelper().attachToRecyclerView(previewRecyclerView)
        parent.findViewById<ImageView>(R.id.mediaPickBack).setOnClickListener(MediaPickDialogInitWidgetClick6(this))
        parent.findViewById<TextView>(R.id.mediaPickPhoto).apply {
            setOnClickListener { showPhotoTab() }
            isSelected = true
        }
        parent.findViewById<ImageView>(R.id.mediaPickArrow).apply {
            setOnClickListener { showPhotoTab() }
            isSelected = true
        }
        parent.findViewById<TextView>(R.id.mediaPickVideo).setOnClickListener { showVideoTab() }
        // Tapping the album overlay hides it. Album rows call performClick on this layout to close
        // it after a choice.
        parent.findViewById<LinearLayout>(R.id.mediaPickAlbumSelectLayout).setOnClickListener {
            parent.findViewById<LinearLayout>(R.id.mediaPickAlbumSelectLayout).visibility = View.GONE
        }
        parent.findViewById<TextView>(R.id.mediaPickNext).setOnClickListener(MediaPickDialogInitWidgetClick5(this))
        // One observer serves both the image and video counts, and whichever emits last sets the
        // button. Zero unselects the button and shows the plain label; for example, a count of 3
        // selects it and appends "(3)" to the label.
        val selectNumObserver = Observer<Int> { selectedNum ->
            parent.findViewById<TextView>(R.id.mediaPickNext).apply {
                if (selectedNum == 0) {
                    isSelected = false
                    text = "下一步"
                } else {
                    isSelected = true
                    text = "下一步($selectedNum)"
                }
            }
        }
        mediaPick.selectedImages().selectNum.observe(viewLifecycleOwner, selectNumObserver)
        mediaPick.selectedVideos().selectNum.observe(viewLifecycleOwner, selectNumObserver)
    }

    /** Next. Confirm must run before dismiss(), because dismiss() clears mediaPick. */
    fun onPrimaryActionClick() {
        confirmSelection()
        dismiss()
    }

    /** The back button. */
    fun onSecondaryActionClick() = dismissIfCancelable()

    /**
     * Stretches the dialog window to fill the screen in both directions.
     */
    override fun configureWindow(dialog: Dialog) {
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Page 0 is the image grid and page 1 the video grid. Each call builds a new three-column
     * RecyclerView but reuses the same adapter instance for its page.
     */
    inner class MediaPagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val recyclerView = RecyclerView(container.context)
            recyclerView.layoutManager = GridLayoutManager(container.context, 3)
            recyclerView.addItemDecoration(GridSpacingItemDecoration(3, 1, 1))
            when (position) {
                0 -> {
                    recyclerView.adapter = imageAdapter
                }
                1 -> {
                    recyclerView.adapter = videoAdapter
                }
            }
            container.addView(recyclerView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return recyclerView
        }

        override fun getCount() = 2

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`
    }

    /**
     * Starts on the album stored under "all_album_key". Album rows added in addAlbum swap it
     * through setAlbum.
     */
    inner class ImageAdapter : PMediaPick.MediaAdapter(mediaPick) {
        init {
            setAlbum(PMediaPick.imageAlbums["all_album_key"])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media_pick_image, parent, false)
            return ImageHolder(view)
        }
    }

    /**
     * Always shows the "all_album_key" video album; the album rows only ever change imageAdapter.
     */
    inner class VideoAdapter : PMediaPick.MediaAdapter(mediaPick) {
        init {
            setAlbum(PMediaPick.videoAlbums["all_album_key"])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media_pick_video, parent, false)
            return VideoHolder(view)
        }
    }

    /**
     * Has no album until toPreview calls setAlbum with the grid's current album, so grid positions
     * and preview positions match.
     */
    inner class PreviewAdapter : PMediaPick.MediaAdapter(mediaPick) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PMediaPick.MediaHolder {
            return if (viewType == 2) {
                VideoPreviewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_media_pick_preview_video, parent, false))
            } else {
                ImagePreviewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_media_pick_preview_image, parent, false))
            }
        }
    }

    inner class ImageHolder(itemView: View) : PMediaPick.MediaHolder(itemView, mediaPick) {
        val cover: SimpleDraweeView = itemView.findViewById(R.id.mediaPickCover)
        val selectText: TextView = itemView.findViewById(R.id.mediaPickSelect)
        val selectClick: View = itemView.findViewById(R.id.mediaPickSelectClick)
        val mask: View = itemView.findViewById(R.id.mediaPickMask)

        init {
            // Only when selectMedia returns true does the preview open at this cell. The selection
            // change is made through the shared mediaPick.
            selectClick.setOnClickListener {
                if (mediaPick.selectMedia(mediaBean as ImageMediaBean)) {
                    toPreview(MediaType.IMAGE, bindingAdapterPosition)
                }
            }
            // A tap elsewhere on the cell opens the preview without changing the selection.
            itemView.setOnClickListener {
                toPreview(MediaType.IMAGE, bindingAdapterPosition)
            }
        }

        override fun bind(mediaBean: MediaBean) {
            super.bind(mediaBean)
            cover.setImageURI("file://${mediaBean.path}")
            // The mask shows only when the cap is reached and this image is not one of the
            // selected. For example, with maxSelectNum 9 and 9 images selected, every unselected
            // cell is masked.
            mask.visibility = if (isSelectDisabled(mediaBean as ImageMediaBean)) View.VISIBLE else View.INVISIBLE
        }

        /**
         * position is shown 1-based as the badge number, so 0 shows "1". A negative value takes
         * the unselected branch, which clears the badge and recomputes the mask from the current
         * count.
         */
        @SuppressLint("SetTextI18n")
        override fun updateSelection(position: Int) {
            if (position >= 0) {
                selectText.text = (position + 1).toString()
                selectText.isSelected = true
                mask.visibility = View.GONE
            } else {
                selectText.text = ""
                selectText.isSelected = false
                if (mediaPick.selectedImages().size >= maxSelectNum) {
                    mask.visibility = View.VISIBLE
                } else {
                    mask.visibility = View.GONE
                }
            }
        }

        private fun isSelectDisabled(image: ImageMediaBean) = !mediaPick.selectedImages().contains(image) && mediaPick.selectedImages().size >= maxSelectNum
    }

    inner class VideoHolder(itemView: View) : PMediaPick.MediaHolder(itemView, mediaPick) {
        val cover: SimpleDraweeView = itemView.findViewById(R.id.mediaPickCover)
        val selectText: TextView = itemView.findViewById(R.id.mediaPickSelect)
        val selectClick: View = itemView.findViewById(R.id.mediaPickSelectClick)
        val mask: View = itemView.findViewById(R.id.mediaPickMask)
        val duration: TextView = itemView.findViewById(R.id.mediaPickDuration)

        init {
            selectClick.setOnClickListener {
                if (mediaPick.selectMedia(mediaBean as VideoMediaBean)) {
                    toPreview(MediaType.VIDEO, bindingAdapterPosition)
                }
            }
            itemView.setOnClickListener {
                toPreview(MediaType.VIDEO, bindingAdapterPosition)
            }
        }

        override fun bind(mediaBean: MediaBean) {
            super.bind(mediaBean)
            val video = mediaBean as VideoMediaBean
            cover.setImageURI("file://${video.path}")
            duration.text = formatDuration(video.duration)
            // Unlike the image cells, video cells show no order number, only a selected state.
            selectText.isSelected = mediaPick.selectedVideos().contains(video)
            mask.visibility = if (isSelectDisabled(video)) View.VISIBLE else View.INVISIBLE
        }

        override fun updateSelection(position: Int) {
            selectText.isSelected = mediaPick.selectedVideos().contains(mediaBean)
            mask.visibility = if (isSelectDisabled(mediaBean as VideoMediaBean)) View.VISIBLE else View.INVISIBLE
        }

        /**
         * A cell is disabled if another video is already selected, or if its duration falls
         * outside videoRange. For example, with the default 5..30, a duration of 31 is masked even
         * when nothing is selected.
         */
        private fun isSelectDisabled(video: VideoMediaBean) = (!mediaPick.selectedVideos().contains(video) && mediaPick.selectedVideos().isNotEmpty()) || !isInRange(video)
    }

    inner class ImagePreviewHolder(itemView: View) : PMediaPick.MediaHolder(itemView, mediaPick) {
        val image: SafetySimpleDraweeView = itemView.findViewById(R.id.mediaPickPreviewImg)
        val selectText: TextView = itemView.findViewById(R.id.mediaPickPreviewSelect)
        val selectClick: View = itemView.findViewById(R.id.mediaPickPreviewSelectClick)

        init {
            selectClick.setOnClickListener {
                if (mediaPick.selectMedia(mediaBean as ImageMediaBean)) {
                    // Both this preview cell and the matching grid cell are refreshed, so the
                    // badge and mask in the grid stay in step with the preview.
                    previewAdapter.notifyItemChanged(bindingAdapterPosition)
                    imageAdapter.notifyItemChanged(imageAdapter.indexOf(mediaBean))
                }
            }
        }

        override fun bind(mediaBean: MediaBean) {
            super.bind(mediaBean)
            image.setImageURI("file://${mediaBean.path}")
        }

        @SuppressLint("SetTextI18n")
        override fun updateSelection(position: Int) {
            if (position >= 0) {
                selectText.text = (position + 1).toString()
                selectText.isSelected = true
            } else {
                selectText.text = ""
                selectText.isSelected = false
            }
        }
    }

    inner class VideoPreviewHolder(itemView: View) : PMediaPick.MediaHolder(itemView, mediaPick) {
        val textureView: TextureRenderView = itemView.findViewById(R.id.mediaPickPreviewVideoView)
        val selectText: TextView = itemView.findViewById(R.id.mediaPickPreviewSelect)
        val selectClick: View = itemView.findViewById(R.id.mediaPickPreviewSelectClick)
        val cover: SafetySimpleDraweeView = itemView.findViewById(R.id.mediaPickPreviewImg)
        val statusIcon: ImageView = itemView.findViewById(R.id.mediaPickPreviewVideoStatus)

        init {
            selectClick.setOnClickListener {
                // The range is checked before selectMedia, so a tap on an out-of-range video
                // changes nothing.
                if (isInRange(mediaBean as VideoMediaBean) && mediaPick.selectMedia(mediaBean as VideoMediaBean)) {
                    previewAdapter.notifyItemChanged(bindingAdapterPosition)
                    videoAdapter.notifyItemChanged(videoAdapter.indexOf(mediaBean))
                }
            }
        }

        override fun bind(mediaBean: MediaBean) {
            super.bind(mediaBean)
            cover.setImageURI("file://${mediaBean.path}")
        }

        override fun updateSelection(position: Int) {
            selectText.isSelected = mediaPick.selectedVideos().contains(mediaBean)
        }

        /**
         * Points the shared player at this cell's cover, texture view and URI, and makes a tap on
         * the cell start playback. playVisibleVideo calls this each time the cell becomes fully
         * visible.
         */
        fun bindPlayHolder(holder: PreviewPlayHolder) {
            val video = mediaBean as VideoMediaBean
            holder.bind(cover, textureView, video.uri)
            holder.setCoverView(statusIcon)
            itemView.setOnClickListener {
                holder.play()
            }
        }
    }

    private fun isPhotoPageSelected() = viewPager.currentItem == 0

    /**
     * Images take priority. When none are selected, the video list is passed with MediaType.VIDEO
     * even if it is empty.
     */
    private fun confirmSelection() {
        if (mediaPick.selectedImages().isNotEmpty()) {
            onSelected?.invoke(mediaPick.selectedImages().toList(), MediaType.IMAGE)
        } else {
            onSelected?.invoke(mediaPick.selectedVideos().toList(), MediaType.VIDEO)
        }
    }

    /**
     * isShown also requires every ancestor to be visible. Back handling and both tab switches use
     * this as the preview-open flag.
     */
    fun isPreviewShown() = previewRecyclerView.isShown

    /**
     * position is the grid's adapter position. It also indexes the preview because both adapters
     * are given the same album.
     */
    private fun toPreview(type: MediaType, position: Int) {
        previewRecyclerView.visibility = View.VISIBLE
        val album = when (type) {
            MediaType.IMAGE -> {
                imageAdapter.album
            }
            MediaType.VIDEO -> {
                videoAdapter.album
            }
        }
        previewAdapter.setAlbum(album)
        // The 300 ms wait gives the scroll and layout time to finish, so the target cell exists
        // and is completely visible when playVisibleVideo looks it up.
        MainScope().launch {
            previewRecyclerView.scrollToPosition(position)
            delay(300L)
            playVisibleVideo()
        }
    }

    private fun playVisibleVideo() {
        // When no item is completely visible, the position is RecyclerView.NO_POSITION, the lookup
        // yields null, and nothing plays. Image cells are skipped by the type check.
        previewRecyclerView.findViewHolderForAdapterPosition(previewLayoutManager.findFirstCompletelyVisibleItemPosition())?.let {
            if (it is VideoPreviewHolder) {
                it.bindPlayHolder(previewPlayHolder)
                previewPlayHolder.play()
            }
        }
    }

    /**
     * Nothing happens if the activity is gone or the preview is open. When already on the photo
     * page, a tap opens the album picker and changes the arrow drawable. Otherwise it switches to
     * page 0, unless videos are selected, in which case it shows a toast and stays.
     */
    private fun showPhotoTab() {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (isPreviewShown()) {
            return
        }
        if (isPhotoPageSelected()) {
            parent.findViewById<LinearLayout>(R.id.mediaPickAlbumSelectLayout).apply {
                visibility = View.VISIBLE
            }
            parent.findViewById<ImageView>(R.id.mediaPickArrow).setImageResource(R.drawable.media_pick_arrow_enabled)
        } else {
            if (mediaPick.selectedVideos().isNotEmpty()) {
                ToastUtil.show("不能同时选择图片和视频")
                return
            }
            parent.findViewById<TextView>(R.id.mediaPickPhoto).isSelected = true
            parent.findViewById<ImageView>(R.id.mediaPickArrow).isSelected = true
            parent.findViewById<ImageView>(R.id.mediaPickPhotoIndicator).visibility = View.VISIBLE
            parent.findViewById<TextView>(R.id.mediaPickVideo).isSelected = false
            parent.findViewById<ImageView>(R.id.mediaPickVideoIndicator).visibility = View.INVISIBLE
            viewPager.setCurrentItem(0, true)
        }
    }

    /**
     * Has the same guards as showPhotoTab. It is blocked with a toast while any image is selected,
     * because a selection may not mix images and videos.
     */
    private fun showVideoTab() {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (isPreviewShown()) {
            return
        }
        if (mediaPick.selectedImages().isNotEmpty()) {
            ToastUtil.show("不能同时选择图片和视频")
            return
        }
        parent.findViewById<TextView>(R.id.mediaPickPhoto).isSelected = false
        parent.findViewById<ImageView>(R.id.mediaPickArrow).isSelected = false
        parent.findViewById<ImageView>(R.id.mediaPickPhotoIndicator).visibility = View.INVISIBLE
        parent.findViewById<TextView>(R.id.mediaPickVideo).isSelected = true
        parent.findViewById<ImageView>(R.id.mediaPickVideoIndicator).visibility = View.VISIBLE
        viewPager.setCurrentItem(1, true)
    }

    /**
     * Albums already in the map are added synchronously, and later ones arrive through
     * albumChangeLiveData. This observer uses the dialog itself as lifecycle owner, while
     * addAlbum's observers use viewLifecycleOwner.
     */
    private fun loadAlbums() {
        // The first emission replays an album that is already added below
        var isFirst = true
        val albumChangedObserver = Observer<MediaAlbum> {
            if (isFirst) {
                isFirst = false
            } else {
                addAlbum(it)
            }
        }
        PMediaPick.imageAlbums.apply {
            albumChangeLiveData.observe(this@MediaPickDialog, albumChangedObserver)
            val albums = values.toList()
            if (albums.isNotEmpty()) {
                albums.forEach {
                    addAlbum(it)
                }
            }
        }
    }

    /**
     * Each row keeps its cover and count live through observers tied to viewLifecycleOwner, and
     * rows are 75 dp tall. Tapping a row only retargets imageAdapter, then closes the overlay
     * through that layout's click handler.
     */
    private fun addAlbum(album: MediaAlbum) {
        val view = View.inflate(requireContext(), R.layout.item_media_pick_album, null)
        view.findViewById<TextView>(R.id.mediaPickAlbumName).apply { text = album.name }
        val coverObserver = Observer<String> {
            view.findViewById<SimpleDraweeView>(R.id.mediaPickAlbumCover).setImageURI("file://$it")
        }
        album.coverLiveData.observe(viewLifecycleOwner, coverObserver)
        val countObserver = Observer<Int> {
            view.findViewById<TextView>(R.id.mediaPickAlbumCount).text = it.toString()
        }
        album.countLiveData.observe(viewLifecycleOwner, countObserver)
        view.setOnClickListener {
            imageAdapter.setAlbum(album)
            parent.findViewById<LinearLayout>(R.id.mediaPickAlbumSelectLayout).performClick()
        }
        parent.findViewById<LinearLayout>(R.id.mediaPickAlbumSelect).apply {
            addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 75.dpToPixelsInt()))
        }
    }

    /**
     * IntRange.contains includes both ends, so with 5..30 the durations 5 and 30 both pass and 4
     * does not.
     */
    private fun isInRange(video: VideoMediaBean) = videoRange.contains(video.duration)
}
