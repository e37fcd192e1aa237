package com.galleza.soulmatch.util

import androidx.lifecycle.MutableLiveData

/** One album of the media store (a folder, or all media of a kind): its [items], newest first, their cover and count. */
class MediaAlbum(val name: String) {
    val items = mutableListOf<MediaBean>()
    val coverLiveData = MutableLiveData<String>()
    val countLiveData = MutableLiveData<Int>()

    fun setItems(list: List<MediaBean>) {
        items.clear()
        items.addAll(list)
        coverLiveData.value = list.firstOrNull()?.path
        countLiveData.value = list.size
    }
}
