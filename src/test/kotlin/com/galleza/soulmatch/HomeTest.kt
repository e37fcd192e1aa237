/*
 * Tests the home screen of a newly made user and the dialogs that follow sign-up. home() runs
 * launch, sign-in, gender choice and profile completion in that order. It writes the stored sign
 * on the server between sign-in and gender choice, so the app loads it later. Lists and dialogs
 * fill in asynchronously, so checks run inside driver.waitFor with idling. Profiles the app opens
 * are read from the application's queue of started intents rather than being started.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.UserManager
import com.galleza.deep.R
import com.galleza.soulmatch.online.OnlineUserModel
import com.galleza.soulmatch.repository.online.UserOnlineNoticeHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.HomeBackend
import server.UserBackend

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** Another phone's account, as the stand-in holds it. */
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

    /** The profile screen the app asked to open (its screen is not built yet, so it is not started here). */
    private fun openedProfile(): android.content.Intent {
        // Polls the started-intent queue for up to ten seconds, idling the main looper before each
        // look and sleeping 20 ms after it. nextStartedActivity takes intents off the queue, so
        // any other screen started in the meantime is dropped. Once time runs out the check throws
        // "no profile opened".
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            org.robolectric.Shadows.shadowOf(app).nextStartedActivity
                ?.takeIf { it.component?.className == UserInfoActivity::class.java.name }?.let { return it }
            check(System.currentTimeMillis() < end) { "no profile opened" }
            Thread.sleep(20)
        }
    }

    private fun tab(home: HomeActivity, id: String) =
        home.findViewById<LinearLayout>(R.id.home_tab_bar).findViewWithTag<View>(id).performClick()

    @Test
    fun recommendTabListsTheOtherGenderAndASecondTapReloads() {
        val alice = driver.addUser("Alice", 0)
        driver.addUser("Bob", 1)
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Alice and Bob both exist, but a man is shown only women, so one item is expected.
        driver.waitFor { list.adapter?.itemCount == 1 }
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        // The item count comes from the adapter, while the child count waits until the row is also
        // laid out before its text is read.
        driver.waitFor { list.childCount == 1 }
        assertEquals("Alice", list.getChildAt(0).findViewById<TextView>(R.id.recommendNick).text.toString())

        driver.addUser("Carol", 0)
        // Tapping the already selected tab reloads it, which brings in Carol for two items.
        tab(home, HomeActivity.TAB_RECOMMEND)
        driver.waitFor {
            driver.idle(500) // the pull-down animation of the refresh
            list.adapter?.itemCount == 2
        }

        // A woman's row opens her profile.
        list.getChildAt(0).performClick()
        assertEquals(alice.id, openedProfile().getIntExtra("user_id", 0))
    }

    @Test
    fun mineTabShowsTheProfileWithTheSignCutAndTheWallet() {
        // A sign of 16 characters is expected back as its first 14 characters plus "…".
        val home = home(sign = "一二三四五六七八九十一二三四五六")
        // 15000 coins are expected to be shown as "1.5w金币".
        driver.server.charge.state.gold[UserManager.ins().uid] = 15000
        tab(home, HomeActivity.TAB_MINE)
        driver.waitFor { home.findViewById<TextView>(R.id.userProfileName)?.text?.toString() == "Tom" }
        assertEquals("一二三四五六七八九十一二三四…", home.findViewById<TextView>(R.id.userProfileSign).text.toString())
        // With the server's appSwitch left at its default, the invite row is visible; the next
        // test turns the switch on.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.userPageInvite).visibility)
        driver.waitFor { home.findViewById<TextView>(R.id.userAccountGoldNum).text.toString() == "1.5w金币" }
    }

    @Test
    fun mineTabHidesTheInviteRowWhenTheServerSwitchIsOn() {
        // Set before home(), so it is already in place when the app asks for it.
        driver.server.state.appSwitch = true
        val home = home()
        tab(home, HomeActivity.TAB_MINE)
        // The mine page's views exist only once that page is built, so the wait is for the row
        // itself before its visibility is read.
        driver.waitFor { home.findViewById<View>(R.id.userPageInvite) != null }
        assertEquals(View.GONE, home.findViewById<View>(R.id.userPageInvite).visibility)
    }

    @Test
    fun filterPicksTheListedGenderAndSearchesByUid() {
        driver.addUser("Alice", 0)
        val bob = driver.addUser("Bob", 1)
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        driver.waitFor { list.adapter?.itemCount == 1 }

        // Tapping the title bar opens the filter dialog, which is taken as the latest dialog and
        // must be showing.
        fun filter(): android.app.Dialog {
            home.findViewById<View>(R.id.titleBar).performClick()
            driver.idle()
            return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
        }
        val men = filter()
        // A man's filter starts on women. Checking male applies at once, closes the dialog and
        // reloads the list with Bob.
        assertTrue(men.findViewById<CheckBox>(R.id.checkFemale).isChecked)
        men.findViewById<View>(R.id.checkMale).performClick()
        driver.waitFor {
            driver.idle(500)
            !men.isShowing && list.childCount == 1 &&
                list.getChildAt(0).findViewById<TextView>(R.id.recommendNick).text.toString() == "Bob"
        }

        val search = filter()
        val error = search.findViewById<TextView>(R.id.searchError)
        // No user has uid 99999, so the search reports the missing user inside the dialog and
        // opens nothing.
        search.findViewById<EditText>(R.id.searchUid).setText("99999")
        search.findViewById<View>(R.id.searchButton).performClick()
        driver.waitFor { error.text.toString() == "搜索用户不存在" }
        driver.idle()
        search.findViewById<EditText>(R.id.searchUid).setText(bob.id.toString())
        search.findViewById<View>(R.id.searchButton).performClick()
        assertEquals(bob.id, openedProfile().getIntExtra("user_id", 0))
    }

    /** The shown dialog holding [id], once the queue has put it up. */
    private fun dialogWith(id: Int): android.app.Dialog {
        // Each poll idles 300 ms so the dialog queue can put up its next dialog. It then takes the
        // last shown dialog that is still showing and holds a view with id. The result is whatever
        // the last successful poll stored.
        var found: android.app.Dialog? = null
        driver.waitFor {
            driver.idle(300)
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            found != null
        }
        return found!!
    }

    @Test
    fun afterThePrivacyConsentTheQueueShowsThePopupThePromptThenTheCheckIn() {
        val home = home()
        val uid = UserManager.ins().uid
        // The sign record says 2 days, last signed yesterday, so today's check-in is open and
        // moves the count from 2 to 3.
        with(driver.server.home.state) { signs[uid] = HomeBackend.Sign(2, today - 1) }
        // The privacy consent dialog comes first, and confirming it lets the rest of the queue
        // follow.
        dialogWith(R.id.btn_confirm).findViewById<View>(R.id.btn_confirm).performClick()

        val popup = dialogWith(R.id.activityDialogCover)
        popup.findViewById<View>(R.id.close).performClick()
        // Waits for the popup to close before looking for the queue's next dialog.
        driver.waitFor { driver.idle(300); !popup.isShowing }
        dialogWith(R.id.setSubmit).findViewById<View>(R.id.luckClose).performClick()

        val checkIn = dialogWith(R.id.signInConfirm)
        val total = checkIn.findViewById<TextView>(R.id.signInText)
        assertEquals("已累计签到 2 天", total.text.toString())
        checkIn.findViewById<View>(R.id.signInConfirm).performClick()
        driver.waitFor { total.text.toString() == "已累计签到 3 天" }
        assertEquals(3, driver.server.home.state.signs[uid]!!.count)
        // After checking in, the confirm button is disabled and home is still the screen in front.
        assertFalse(checkIn.findViewById<View>(R.id.signInConfirm).isEnabled)
        assertTrue(home === driver.current)
    }

    @Test
    fun cancellingThePrivacyConsentLeaves() {
        val home = home()
        dialogWith(R.id.btn_cancel).findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun aWomanGetsTheUsersWhoCameOnlineLately() {
        val bob = driver.addUser("Bob", 1)
        // Bob gets a session that stays valid SESSION_MS from now, so he counts as a user who came
        // online lately.
        driver.server.users.state.sessions["bob"] = UserBackend.Session(bob.id, System.currentTimeMillis() + HomeBackend.SESSION_MS)
        driver.launch()
        driver.signIn("13800000022")
        driver.chooseGender(driver.current as ChooseSexActivity, male = false)
        driver.waitFor { UserOnlineNoticeHelper.onlineUnRead == 1 }
        assertEquals(listOf(OnlineUserModel(bob.id, "Bob")), UserOnlineNoticeHelper.getLocalOnlineUsers(0, 30).single().list)
        // The message tab's entry (placed there by its layout): its badge counts the new chunks, a tap lists them.
        val screen = driver.current!!
        // The notice view is built, added to the current screen and given the unread count here by
        // hand.
        val notice = com.galleza.soulmatch.online.view.OnlineNoticeView(screen)
        screen.findViewById<android.view.ViewGroup>(android.R.id.content).addView(notice)
        notice.setOnlineUnRead(UserOnlineNoticeHelper.onlineUnRead)
        driver.idle()
        assertEquals("1", notice.findViewById<TextView>(R.id.unreadNum).text.toString())
        notice.findViewById<View>(R.id.onlineNotice).performClick()
        driver.waitFor { driver.current is com.galleza.soulmatch.online.RecentlyLoginUserListActivity && "Bob" in driver.screen() }
        // Opening the list clears the unread count.
        assertEquals(0, UserOnlineNoticeHelper.onlineUnRead)
        val list = driver.current!!.findViewById<RecyclerView>(R.id.onlineRecyclerView)
        // The row's tag button opens the chat with Bob, whose uid arrives as the "id" extra.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tag).performClick()
        driver.waitFor { driver.current is IMMessageListActivity }
        assertEquals(bob.id, driver.current!!.intent.getIntExtra("id", 0))
    }
}
