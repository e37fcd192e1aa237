/*
 * Wraps a list of timeline images plus a mutable indicator position, and returns an image's url by
 * list index.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.repository.entity.TimelineImageContent
import com.quavatro.ingkee.base.utils.ProguardKeep

data class ImageData(
        val images: List<TimelineImageContent> = ArrayList()
) : ProguardKeep {
    var indicator: Int = 0

    /**
     * Equality and hash use only images, so instances differing only in indicator compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ImageData) return false
        return images == other.images
    }

    fun getValue(position: Int) = images[position].url

    override fun hashCode(): Int {
        return images.hashCode()
    }

}
