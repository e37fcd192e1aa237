package com.galleza.soulmatch.util

/** The kind of media a picker hands back. */
enum class MediaType {
    IMAGE,
    VIDEO
}
