package com.quavatro.ingkee.photoselector.album

/** A picked or taken photo, stored at [path]. */
data class PhotoInfo(val path: String)
