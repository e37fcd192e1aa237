package com.galleza.soulmatch

import com.galleza.soulmatch.voice.VoiceCardCreateActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun voiceCardLinkOpensTheCardMakerForAUserWithoutOne() {
        driver.startSignedIn("13800000041")
        driver.openLink("deep://app?pname=createvoicecard")
        driver.waitFor { driver.current is VoiceCardCreateActivity }
    }
}
