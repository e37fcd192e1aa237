package com.galleza.soulmatch

import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import server.BackendServer
import java.io.File

/**
 * The app's start, also the README's start command: `-Dphone=<number>` logs that phone in through the login step
 * (a new account chooses male and completes its profile), `-Dlink=deep://app?pname=...` then opens a link; prints the screen and writes
 * target/screenshots/start.png. In the TG84730 build (`-Dchannel=TG84730`) the JL SDK's phone-state request is allowed and
 * the reports that reached the attribution stand-in are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun launcherStartsTheApp() {
        val driver = AppDriver()
        try {
            assertTrue(RuntimeEnvironment.getApplication() is SoulmatchApplication)
            driver.launch()
            driver.waitFor { driver.current != null }
            if (JLComponent.reportingEnabled) driver.allowPermissions()
            // Someone else on the stand-in, with a post for the timeline tab.
            driver.server.timeline.add(driver.addUser("Amy").id, "今天的晚霞真好看")
            System.getProperty("phone")?.let { phone ->
                driver.signIn(phone)
                (driver.current as? ChooseSexActivity)?.let { driver.chooseGender(it, male = true) }
                (driver.current as? CompleteInfoActivity)?.let { driver.completeMaleProfile(it, "user$phone") }
            }
            System.getProperty("link")?.let { driver.openLink(it) }
            // What the screen asks the stand-in for arrives before it is printed.
            repeat(25) { Thread.sleep(40); driver.open() }
            println(driver.screen())
            if (JLComponent.reportingEnabled) println("attribution: ${attribution.attribution.state.paths()}")
            driver.screenshot(File("target/screenshots/start.png"))
        } finally {
            driver.close()
        }
    }

    companion object {
        /** The attribution stand-in: the JL SDK reads its host as the app starts, so it is up and named before. */
        private val attribution = BackendServer().start()

        @BeforeClass
        @JvmStatic
        fun attributionHost() {
            System.setProperty("jl.host", attribution.url)
        }
    }
}
