package com.galleza.soulmatch.link

/**
 * The Zego engine's settings for call screens. The app's Zego id is blank in the code
 * (ZEGO_APP_ID 0), so its sign is blank as well; the config asks for nothing beyond the defaults.
 */
object LinkUtils {
    fun getZegoLiveRoomConfig(): String = ""

    fun getZegoAppSign(): ByteArray = ByteArray(0)
}
