package com.galleza.soulmatch

import android.view.View
import android.widget.LinearLayout
import com.galleza.deep.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LuckyBallTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun theMessageTabShowsTheLuckyBallWhileAWomanIsThereToCatchIt() {
        driver.addUser("Amy")
        driver.startSignedIn("13800000171")
        val home = driver.current as HomeActivity
        home.findViewById<LinearLayout>(R.id.home_tab_bar).findViewWithTag<View>(HomeActivity.TAB_MESSAGE).performClick()
        driver.waitFor { home.findViewById<View>(R.id.luckyBallEntrance)?.visibility == View.VISIBLE }
    }
}
