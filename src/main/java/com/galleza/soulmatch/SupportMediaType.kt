package com.galleza.soulmatch

/** What a [MediaPickDialog] offers: images, videos or both tabs. */
enum class SupportMediaType {
    IMAGE,
    VIDEO,
    BOTH
}
