package app.client.core

/** A photo to show: its [url] and the [id] of whose or which it is. */
class PhotoItem {
    var url: String? = null
    var id: String? = null
}
