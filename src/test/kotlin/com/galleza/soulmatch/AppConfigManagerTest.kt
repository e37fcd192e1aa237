package com.galleza.soulmatch

import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigManagerTest {

    @Test
    fun switchIsReadFromServerAfterFailedFetchRearms() {
        val driver = AppDriver()
        try {
            driver.server.state.appSwitch = true
            // The Application's fetch ran before the host pointed anywhere: it failed, so the switch is still off.
            assertFalse(AppConfigManager.isSwitchOn())
            driver.waitFor {
                AppConfigManager.fetchConfig()
                AppConfigManager.isSwitchOn()
            }
        } finally {
            driver.close()
        }
    }
}
