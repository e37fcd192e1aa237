package com.galleza.soulmatch

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.UserManager
import com.galleza.deep.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.UserBackend

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** Another phone's account, as the stand-in holds it. */
    private fun other(nick: String, gender: Int) = with(driver.server.users.state) {
        UserBackend.Profile(nextUid++, "").also {
            it.nick = nick
            it.gender = gender
            it.birth = "2000-01-01"
            users[it.id] = it
        }
    }

    /** Logs a new man in (his stored sign set to [sign]) and lands on the home screen. */
    private fun home(sign: String = ""): HomeActivity {
        driver.launch()
        driver.signIn("13800000021")
        driver.server.users.state.users[UserManager.ins().uid]!!.description = sign
        driver.chooseGender(driver.current as ChooseSexActivity, male = true)
        driver.completeMaleProfile(driver.current as CompleteInfoActivity, "Tom")
        driver.waitFor { driver.current is HomeActivity }
        return driver.current as HomeActivity
    }

    private fun tab(home: HomeActivity, id: String) =
        home.findViewById<LinearLayout>(R.id.home_tab_bar).findViewWithTag<View>(id).performClick()

    @Test
    fun recommendTabListsTheOtherGenderAndASecondTapReloads() {
        other("Alice", 0)
        other("Bob", 1)
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        driver.waitFor { list.adapter?.itemCount == 1 }
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        driver.waitFor { list.childCount == 1 }
        assertEquals("Alice", list.getChildAt(0).findViewById<TextView>(R.id.recommendNick).text.toString())

        other("Carol", 0)
        tab(home, HomeActivity.TAB_RECOMMEND)
        driver.waitFor {
            driver.idle(500) // the pull-down animation of the refresh
            list.adapter?.itemCount == 2
        }
    }

    @Test
    fun mineTabShowsTheProfileWithTheSignCut() {
        val home = home(sign = "一二三四五六七八九十一二三四五六")
        tab(home, HomeActivity.TAB_MINE)
        driver.waitFor { home.findViewById<TextView>(R.id.userProfileName)?.text?.toString() == "Tom" }
        assertEquals("一二三四五六七八九十一二三四…", home.findViewById<TextView>(R.id.userProfileSign).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.userPageInvite).visibility)
    }
}
