/*
 * Drives the home screen's message tab end to end against the in-process server held by the
 * driver: each test seeds users, messages, banners or family chats on the server, signs in, opens
 * the tab and reads the list back as text. The `rows` helper flattens each conversation row into
 * "nick|last message|badge" so that the list's order, content and unread state are compared as one
 * list of strings. `openTab` must run after `startSignedIn`, since it casts the driver's current
 * screen to `HomeActivity`. Taps and long presses then go through the real views, and the outcome
 * is checked on the server's state or on the screen the driver reports open.
 */
package com.galleza.soulmatch

import android.app.NotificationManager
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MessageTabTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /**
     * Builds the text payload the message backend takes: {"text_content":{"content":words}}.
     */
    private fun text(words: String) =
        JsonObject().apply { add("text_content", JsonObject().apply { addProperty("content", words) }) }

    /** The rows of the message tab's list: nick, last message, unread badge (blank when hidden). */
    private fun rows(home: HomeActivity, id: Int = R.id.messageRecyclerView): List<String> {
        // The list may not be inflated yet while a wait is still polling, so a missing view reads
        // as no rows rather than failing.
        val list = home.findViewById<RecyclerView>(id) ?: return emptyList()
        return (0 until list.childCount).mapNotNull { i ->
            val row = list.getChildAt(i)
            // Children without a nick view are not conversations and are dropped; the taps below
            // use child 1 for the first conversation row, so child 0 is such a view.
            val nick = row.findViewById<TextView>(R.id.chatNick) ?: return@mapNotNull null
            // When the badge is not visible the row ends in an empty field, e.g. "Mona|hi|" once
            // the chat was read.
            val unread = row.findViewById<TextView>(R.id.chatUnread)
            "${nick.text}|${row.findViewById<TextView>(R.id.chatLastMessage).text}|" +
                if (unread.visibility == View.VISIBLE) unread.text else ""
        }
    }

    private fun openTab(): HomeActivity {
        val home = driver.current as HomeActivity
        // The tab is found by its tag inside the tab bar, not by id, and clicked like a user
        // would.
        home.findViewById<LinearLayout>(R.id.home_tab_bar).findViewWithTag<View>(HomeActivity.TAB_MESSAGE).performClick()
        return home
    }

    @Test
    fun theTabListsEveryConversationWithItsUnreadCountAndATapOpensTheChat() {
        // Bea writes first and Amy last, so Amy's conversation is the newest and heads the list
        // with both her messages counted: "Amy|are you there|2".
        val me = driver.startSignedIn("13800000041")
        val amy = driver.addUser("Amy").id
        val bea = driver.addUser("Bea").id
        driver.server.messages.send(bea, me, 1, text("hey"))
        driver.server.messages.send(amy, me, 1, text("hello"))
        driver.server.messages.send(amy, me, 1, text("are you there"))
        val home = openTab()
        driver.waitFor { rows(home) == listOf("Amy|are you there|2", "Bea|hey|1") }

        // Child 1 is Amy's row, the first conversation; opening it must mark all of Amy's messages
        // to me as read on the server.
        home.findViewById<RecyclerView>(R.id.messageRecyclerView).getChildAt(1).performClick()
        driver.waitFor { driver.open() is IMMessageListActivity }
        driver.waitFor { driver.server.messages.state.messages.none { it.receiver == me && it.sender == amy && !it.read } }
    }

    @Test
    fun aChoiceInAConversationsLongPressMenuIsDoneAndClosesTheMenu() {
        val me = driver.startSignedIn("13800000046")
        // Amy's message goes first, so Bea's newer one tops the list before anything is pinned.
        listOf("Amy" to "hello", "Bea" to "hey").forEach { (nick, words) -> driver.server.messages.send(driver.addUser(nick).id, me, 1, text(words)) }
        val home = openTab()
        driver.waitFor { rows(home) == listOf("Bea|hey|1", "Amy|hello|1") }

        // With rows "Bea" then "Amy", child 2 is Amy's row; pinning it moves her above Bea.
        home.findViewById<RecyclerView>(R.id.messageRecyclerView).getChildAt(2).performLongClick()
        val menu = ShadowDialog.getLatestDialog()
        // The menu item is found by its visible text in the dialog's window; `single()` also
        // requires that exactly one view carries that text.
        val stick = ArrayList<View>().also { menu.window!!.decorView.findViewsWithText(it, home.getString(R.string.message_stick), View.FIND_VIEWS_WITH_TEXT) }
        stick.single().performClick()
        driver.waitFor { rows(home) == listOf("Amy|hello|1", "Bea|hey|1") }
        assertFalse(menu.isShowing)
    }

    @Test
    fun aMessageFromThePeerOfAChatIClosedRefreshesTheList() {
        val me = driver.startSignedIn("13800000047")
        val mona = driver.addUser("Mona").id
        driver.server.messages.send(mona, me, 1, text("hi"))
        val home = openTab()
        driver.waitFor { rows(home) == listOf("Mona|hi|1") }
        home.findViewById<RecyclerView>(R.id.messageRecyclerView).getChildAt(1).performClick()
        // Opening the chat reads the message, so the row's badge field turns blank.
        driver.waitFor { driver.open() is IMMessageListActivity && rows(home) == listOf("Mona|hi|") }
        val chat = driver.current!!
        chat.findViewById<View>(R.id.messageListBack).performClick()
        // Mona renames herself meanwhile: the new name shows once the list that the return asks for is in.
        driver.server.users.state.users.getValue(mona).nick = "Mona L"
        // The rename happens only after the back click, so the list that shows "Mona L" must be
        // one fetched after returning from the chat.
        driver.back(chat)
        driver.waitFor { rows(home) == listOf("Mona L|hi|") }

        driver.server.messages.send(mona, me, 1, text("back?"))
        driver.waitFor { rows(home) == listOf("Mona L|back?|1") }
        // and it stays unread: nothing fetched it for the closed chat.
        assertFalse(driver.server.messages.state.messages.last().read)
    }

    @Test
    fun myFamilysChatIsListedWithItsLastMessageAndATapOpensIt() {
        // The next uid is read before signing in so the family can be created under the id the new
        // account will get; the assertion below checks that sign-in really produced it.
        val me = driver.server.users.state.nextUid
        val family = server.FamilyBackend.Family(me, me).apply { name = "星光"; members += me }
        driver.server.families.state.families[me] = family
        driver.server.users.state.familyOf[me] = me
        assertEquals(me, driver.startSignedIn("13800000043"))
        val bob = driver.addUser("Bob").id.also { family.members += it }
        // The family's group room is keyed by the family id; Bob's message should appear as the
        // family row's last line, prefixed with his nick.
        driver.server.groupChats.send(driver.server.groupChats.state.room(me), bob, 1, JsonObject().apply { addProperty("text", "hello") })
        val home = openTab()
        // Only the start of the row is compared, so the badge field is not part of the
        // expectation.
        driver.waitFor { rows(home).firstOrNull()?.startsWith("星光|Bob: hello|") == true }

        home.findViewById<RecyclerView>(R.id.messageRecyclerView).getChildAt(1).performClick()
        driver.waitFor { (driver.open() as? FamilyGroupChatActivity)?.familyId == me }
    }

    @Test
    fun theBannerOverTheListOpensItsLink() {
        driver.startSignedIn("13800000042")
        val amy = driver.addUser("Amy").id
        val link = "deep://app?pname=message&peer_id=$amy"
        // The banner list is stored under key 7 with one entry whose jump link opens the chat with
        // Amy; the empty image keeps the pager at one page.
        driver.server.messages.state.banners[7] = mutableListOf(mapOf("id" to 1, "image" to "", "jmp_url" to link))
        val home = openTab()
        val pager = { home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.bannerPager) }
        // The pager must be both on screen and holding exactly one page before the page is
        // clicked.
        driver.waitFor { pager()?.isShown == true && pager()!!.childCount == 1 }
        pager()!!.getChildAt(0).performClick()
        driver.waitFor { driver.open() is IMMessageListActivity }
    }

    @Test
    fun withNotificationsOffTheHintBarOpensTheirSettingsAndHides() {
        driver.startSignedIn("13800001505")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Turning notifications off through the shadow NotificationManager is what makes the hint
        // bar appear on the tab.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val home = openTab()
        val bar = { home.findViewById<View>(com.galleza.soulmatch.R.id.notification_hints) }
        driver.waitFor { bar().isShown }
        bar().performClick()
        driver.idle()
        // The click must start the system's per-app notification settings screen, and the bar must
        // be gone right after.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity?.action)
        assertFalse(bar().isShown)
    }

    @Test
    fun theFriendsPageListsTheConversationsWithUsersIShareIntimacyWith() {
        val me = driver.startSignedIn("13800001507")
        val (amy, bea) = listOf("Amy", "Bea").map { driver.addUser(it).id }
        listOf(amy, bea).forEach { driver.server.messages.send(it, me, 1, text("hello")) }
        // Bea is no friend: the pair shares no intimacy.
        driver.server.users.state.intimacy.keys.removeAll { "$bea" in it.split("_") }
        val home = openTab()
        // The main list still shows both conversations; only the friends page filters on intimacy.
        driver.waitFor { rows(home).size == 2 }
        home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.messageViewPager).currentItem = 1
        // Page 1 of the pager holds the friends list; the idle inside the wait lets that page load
        // before it is read.
        driver.waitFor { driver.idle(100); rows(home, R.id.friendRecyclerView) == listOf("Amy|hello|1") }
    }
}
