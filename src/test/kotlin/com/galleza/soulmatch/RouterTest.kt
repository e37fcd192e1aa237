package com.galleza.soulmatch

import android.widget.TextView
import com.galleza.soulmatch.riskcontrol.RiskControlActivity
import com.quavatro.ingkee.common.widget.webkit.InKeWebActivity
import com.galleza.soulmatch.user.verify.UserVerifyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** What the router reports for [link], opened from the screen in front. */
    private fun result(link: String): Boolean? {
        // Starts as null so the wait below can tell "no answer yet" apart from an answer of true
        // or false.
        var result: Boolean? = null
        // The link is routed from the activity in front, so callers must have a screen up first.
        // observeForever records the value the router posts.
        RouterComponent.navigate(driver.current!!, link, false).observeForever { result = it }
        // Pumps the app until the router has posted its answer.
        driver.waitFor { result != null }
        return result
    }

    @Test
    fun hometabLinkSelectsThatTab() {
        driver.launch()
        driver.signInAsNewMale("13800000011")
        driver.waitFor { driver.current is HomeActivity }
        // The tabtype query parameter names the tab to select.
        driver.openLink("deep://app?pname=hometab&tabtype=${HomeActivity.TAB_MINE}")
        driver.waitFor { (driver.current as? HomeActivity)?.currentTabId == HomeActivity.TAB_MINE }
    }

    @Test
    fun hometabLinkWithoutTabTypeKeepsTheCurrentTab() {
        driver.launch()
        driver.signInAsNewMale("13800000014")
        driver.waitFor { driver.current is HomeActivity }
        driver.openLink("deep://app?pname=hometab&tabtype=${HomeActivity.TAB_MINE}")
        driver.waitFor { (driver.current as? HomeActivity)?.currentTabId == HomeActivity.TAB_MINE }
        // A hometab link with no tabtype still reports true, and the tab chosen by the earlier
        // link stays selected.
        assertEquals(true, result("deep://app?pname=hometab"))
        assertEquals(HomeActivity.TAB_MINE, (driver.current as HomeActivity).currentTabId)
    }

    @Test
    fun verifyLinkOpensVerificationForAnUnverifiedUser() {
        driver.launch()
        driver.signInAsNewMale("13800000013")
        driver.waitFor { driver.current is HomeActivity }
        // For a freshly created account, the verify route answers true and then brings
        // UserVerifyActivity forward.
        assertEquals(true, result("deep://app?pname=verify"))
        driver.waitFor { driver.current is UserVerifyActivity }
    }

    @Test
    fun verificationNeedsItsParamsAndUnknownRouteFails() {
        driver.launch()
        // No sign-in here: the routes are tried from whatever screen the launch shows first.
        driver.waitFor { driver.current != null }
        // A link without riskid and one without type both fail, and each gets its own toast, so
        // each parameter is checked separately.
        assertEquals(false, result("deep://app?pname=verification&type=1&uid=5"))
        assertEquals("风控处理出错", ShadowToast.getTextOfLatestToast())
        assertEquals(false, result("deep://app?pname=verification&riskid=9&uid=5"))
        assertEquals("风控类型错误", ShadowToast.getTextOfLatestToast())
        // A pname the router does not know also answers false.
        assertEquals(false, result("deep://app?pname=nosuchroute"))

        // With riskid, type and uid all present, the link opens RiskControlActivity, and msg
        // becomes its message text.
        driver.openLink("deep://app?pname=verification&riskid=9&type=1&uid=5&msg=hello")
        driver.waitFor { driver.current is RiskControlActivity }
        assertEquals("hello", driver.current!!.findViewById<TextView>(com.galleza.deep.R.id.riskControlMessage).text.toString())
    }

    @Test
    fun loginRequiredLinkPassesThroughLoginThenOpens() {
        driver.launch()
        // Opened before sign-in, so this login-only route waits for the sign-in below. The url is
        // percent-encoded so that its own query stays inside one parameter.
        driver.openLink("deep://app?pname=web&url=${driver.server.url}/page%3Fa%3D1&from=banner")
        driver.signInAsNewMale("13800000012")
        driver.waitFor { driver.current is InKeWebActivity }
        val web = driver.current!!.findViewById<android.webkit.WebView>(com.galleza.deep.R.id.inkeWebView)
        // The url decodes to <server>/page?a=1, and from=banner is appended with "&", which gives
        // the URL the WebView loaded.
        assertEquals("${driver.server.url}/page?a=1&from=banner", org.robolectric.Shadows.shadowOf(web).lastLoadedUrl)
    }
}
