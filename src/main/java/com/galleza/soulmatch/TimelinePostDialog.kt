/*
 * Bottom dialog that composes a post from media handed in through setMedia, which must run before
 * setupContent builds the thumbnails. Publish disables its button, uploads on the IO dispatcher,
 * then calls the publish API. On success onPosted runs and the dialog dismisses; any failure
 * toasts and re-enables the button.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.link.call.DateVideo
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.ApiTimelinePublishParam
import com.galleza.soulmatch.networkretrofit.UploadType
import com.galleza.soulmatch.util.MediaBean
import com.galleza.soulmatch.util.MediaType
import com.galleza.soulmatch.util.VideoMediaBean
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.galleza.soulmatch.view.BottomBaseDialog
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.app.core.api.TimelineApi

/**
 * A new post of the picked media: their thumbnails and its text. Publish uploads the media (a video with its first
 * frame as cover) and publishes the post; [onPosted] runs once it is out.
 */
class TimelinePostDialog(activity: FragmentActivity, private val onPosted: () -> Unit) : BottomBaseDialog(activity) {
    /**
     * Empty until setMedia; an empty list publishes a text-only post.
     */
    private var media: List<MediaBean> = emptyList()
    private var type = MediaType.IMAGE

    /**
     * Only stores the values. Thumbnails are built in setupContent, so a later call leaves the
     * shown row unchanged.
     */
    fun setMedia(list: List<MediaBean>, type: MediaType) {
        media = list
        this.type = type
    }

    override fun setupContent(container: FrameLayout) {
        View.inflate(context, R.layout.dialog_timeline_post, container)
        val thumbs = container.findViewById<LinearLayout>(R.id.timelinePostMedia)
        // Each thumbnail is a square a fifth of the screen width, e.g. 1080 px gives 216 px, with
        // an 8 px end margin.
        val size = resources.displayMetrics.widthPixels / 5
        media.forEach {
            thumbs.addView(SafetySimpleDraweeView(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = 8 }
                setImageURI(it.uri)
            })
        }
        container.findViewById<View>(R.id.timelinePostCancel).setOnClickListener { dismiss() }
        container.findViewById<View>(R.id.timelinePostPublish).setOnClickListener { button ->
            button.isEnabled = false
            publish(container.findViewById<EditText>(R.id.timelinePostText).text.toString()) { button.isEnabled = true }
        }
    }

    /**
     * Runs in the dialog's lifecycleScope. Uploads happen on Dispatchers.IO, and the result is
     * handled back on the launching dispatcher.
     */
    private fun publish(text: String, failed: () -> Unit) = lifecycleScope.launch {
        val param = withContext(Dispatchers.IO) { upload(text) }
        if (param == null) {
            ToastUtils.show(getString(R.string.timeline_publish_failed))
            return@launch failed()
        }
        reqSupervisorScopeDefaults(TimelineApi::class.java, { publish(param) }, success = {
            onPosted()
            dismiss()
        }, fail = {
            ToastUtils.show(it.errorMsg ?: getString(R.string.timeline_publish_failed))
            failed()
        }, exception = {
            ToastUtils.show(getString(R.string.timeline_publish_failed))
            failed()
        })
    }

    /** Uploads the media; the post to publish, or null when an upload failed. */
    private fun upload(text: String): ApiTimelinePublishParam? {
        // Only the first item is considered as a video.
        val video = media.firstOrNull() as? VideoMediaBean
        // The video path needs both the VIDEO type and a VideoMediaBean first; anything else is
        // uploaded as images.
        if (type == MediaType.VIDEO && video != null) {
            // A null or unsuccessful upload returns null, which publish reports as a failure.
            val url = UploadType.VIDEO.uploadSync(video.path)?.takeIf { it.isSuccess }?.url ?: return null
            // The cover comes from DateVideo built with the video path, the signed-in uid and the
            // current time, and is uploaded as an image.
            val cover = DateVideo(video.path, UserManager.ins().uid, System.currentTimeMillis()).coverPath
            val coverUrl = UploadType.IMAGE.uploadSync(cover)?.takeIf { it.isSuccess }?.url ?: return null
            // Content type 2 carries the video URL, the cover URL and the duration.
            return ApiTimelinePublishParam(text, 2, video = url, cover = coverUrl, duration = video.duration)
        }
        // The return inside map leaves upload itself, so one failed image cancels the whole post.
        // Uploads run one at a time, in order.
        val urls = media.map { UploadType.IMAGE.uploadSync(it.path)?.takeIf { it.isSuccess }?.url ?: return null }
        // Type 0 when there is no media, 1 for images.
        return ApiTimelinePublishParam(text, if (urls.isEmpty()) 0 else 1, urls)
    }
}
