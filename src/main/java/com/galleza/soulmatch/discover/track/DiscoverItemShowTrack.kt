package com.galleza.soulmatch.discover.track

/** The discover list's rows that were seen, by the viewer's [gender]. */
class DiscoverItemShowTrack(val gender: String) {
    val infos: MutableList<DiscoverItemData> = mutableListOf()
}

/** A seen row: user [id] at [pos] (from 1). */
class DiscoverItemData(val id: String, val pos: String)
