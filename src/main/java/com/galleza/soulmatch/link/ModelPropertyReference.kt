/*
 * Reads and writes the activity's model field directly, so each get sees the latest set.
 */
package com.galleza.soulmatch.link

import com.galleza.soulmatch.link.model.VideoLinkOne2OneModel

internal class ModelPropertyReference(private val activity: VideoLinkOne2OneActivity) {
    fun get(): VideoLinkOne2OneModel = activity.model

    fun set(value: VideoLinkOne2OneModel) {
        activity.model = value
    }
}
