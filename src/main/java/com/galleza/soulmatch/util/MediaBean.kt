package com.galleza.soulmatch.util

import android.net.Uri

/** An image or video of the device's media store: its file [path] and content [uri]. */
sealed class MediaBean(val path: String, val uri: Uri)

class ImageMediaBean(path: String, uri: Uri) : MediaBean(path, uri)

/** A video of [duration] seconds. */
class VideoMediaBean(path: String, uri: Uri, val duration: Int) : MediaBean(path, uri)
