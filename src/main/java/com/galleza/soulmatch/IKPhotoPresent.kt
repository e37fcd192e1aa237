package com.galleza.soulmatch

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import app.client.core.PhotoItem
import com.galleza.soulmatch.view.UserPageAvatarView

/** Shows photos full screen in the attached view; in preview mode a tap closes it. */
class IKPhotoPresent {
    private var context: Context? = null
    private var view: UserPageAvatarView? = null
    private var previewMode = false
    private var photos: List<PhotoItem> = emptyList()
    private var index = 0

    fun attachView(context: Context?, view: UserPageAvatarView) {
        this.context = context
        this.view = view
    }

    fun setPreviewMode(preview: Boolean) {
        previewMode = preview
    }

    fun setPhotos(photos: List<PhotoItem>) {
        this.photos = photos
    }

    fun attach(context: Context?, view: UserPageAvatarView) = attachView(context, view)

    fun setOption(preview: Boolean) = setPreviewMode(preview)

    /** [photos], opening at [index]. */
    fun setData(photos: List<PhotoItem>, index: Int) {
        this.photos = photos
        this.index = index
    }

    /** Opens the photo at the index set (the first by default); nothing without a context, a view or a photo. */
    fun show() {
        val context = context ?: return
        val view = view ?: return
        val url = photos.getOrNull(index)?.url ?: return
        view.showPhoto(url)
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        (view.parent as? ViewGroup)?.removeView(view)
        dialog.setContentView(view)
        if (previewMode) view.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
