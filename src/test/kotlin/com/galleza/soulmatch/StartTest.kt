package com.galleza.soulmatch

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, also the README's start command: `-Dlink=deep://app?pname=...` opens a link after the launch;
 * prints the screen and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun launcherOpensHome() {
        val driver = AppDriver()
        try {
            assertTrue(RuntimeEnvironment.getApplication() is SoulmatchApplication)
            driver.launch()
            val link = System.getProperty("link").orEmpty()
            if (link.isEmpty()) assertTrue(driver.current is HomeActivity) else driver.openLink(link)
            println(driver.screen())
            driver.screenshot(File("target/screenshots/start.png"))
        } finally {
            driver.close()
        }
    }
}
