package com.galleza.soulmatch.link.model

/** The review of a date setting's video or cover, from the server's code: 0 passed, 1 under review, 2 refused. */
enum class VideoDateSettingItemStatus {
    PASS,
    CHECKING,
    UN_PASS;

    companion object {
        fun fromCode(code: Int): VideoDateSettingItemStatus = when (code) {
            1 -> CHECKING
            2 -> UN_PASS
            else -> PASS
        }
    }
}
