/*
 * Drives the public group chat as a user would. Each test signs in, seeds a room's online set or
 * history on driver.server, waits for the long connection, opens the chat by deep link and then
 * acts only on views. Checks read both the screen, through shownMessages, and the room's server
 * state: online, inLive and refs. Leaving is a tap on the back button followed by driver.back,
 * after which the room is polled until the user is gone from it.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galleza.soulmatch.view.GroupChatMemberListDialog
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupChatTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own driver and
     * server state, which close tears down afterwards.
     */
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /**
     * Re-read on every use. The cast throws ClassCastException if another screen is in front, so
     * it is only read after waiting for GroupChatActivity.
     */
    private val chat get() = driver.current as GroupChatActivity

    /** The texts of the message rows on screen, top down. */
    private fun shown() = shownMessages(chat)

    /**
     * A message goes through the input field and the submit button, so what is sent is whatever
     * the field holds at the tap.
     */
    private fun send(text: String) {
        chat.findViewById<EditText>(R.id.groupChatText).setText(text)
        chat.findViewById<View>(R.id.groupChatSubmit).performClick()
    }

    @Test
    fun thePublicChatJoinsItsRoomShowsHistoryAndOthersMessagesAndMentionsAnOnlineMemberPickedByGender() {
        val me = driver.startSignedIn("13800000161")
        val amy = driver.addUser("Amy", 0).id
        val bob = driver.addUser("Bob", 1).id
        val room = driver.server.groupChats.state.room(7)
        // Amy (gender 0) and Bob (gender 1) are online before entering, so the "@" sheet later has
        // one name on each tab.
        room.online += listOf(amy, bob)
        // What was said before entering comes as history.
        driver.server.groupChats.send(room, bob, 1, JsonObject().apply { addProperty("text", "earlier") })
        // The join command travels on the long connection, so the link is opened only once the
        // server sees this user connected.
        driver.waitFor { driver.server.conn.isConnected(me) }
        driver.openLink("deep://app?pname=groupchat&liveid=7")
        // Entering sends the join command on the long connection.
        driver.waitFor { driver.current is GroupChatActivity && me in room.online }

        send("hi all")
        driver.waitFor { shown() == listOf("earlier", "hi all") }
        // Amy's phone writes; the connection brings it without a refresh.
        driver.server.groupChats.send(room, amy, 1, JsonObject().apply { addProperty("text", "hello") })
        driver.waitFor { shown() == listOf("earlier", "hi all", "hello") }

        // "@" opens the online members: women on the first tab, men on the second; a pick goes into the text.
        chat.findViewById<EditText>(R.id.groupChatText).setText("@")
        lateinit var dialog: GroupChatMemberListDialog
        // Reads the names on the tab page that is both resumed and user-visible. While no such
        // page exists it returns an empty list, so the waits below keep polling instead of
        // failing.
        fun names(): List<String> {
            val page = dialog.childFragmentManager.fragments.filterIsInstance<GroupChatMemberFragment>()
                .firstOrNull { it.isResumed && it.userVisibleHint } ?: return emptyList()
            val list = page.requireView().findViewById<RecyclerView>(R.id.groupChatRecyclerview)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.groupChatName).text.toString() }
        }
        // The sheet shows 300 ms after the "@" and fills its tabs once its animation is over.
        driver.waitFor {
            // Idling 100 ms per poll lets the main looper reach the sheet's delayed show and the
            // end of its animation.
            driver.idle(100)
            chat.supportFragmentManager.fragments.filterIsInstance<GroupChatMemberListDialog>().firstOrNull()
                ?.also { dialog = it } != null && names() == listOf("Amy")
        }
        // Page 1 is the men's tab, so only Bob shows. Going back to page 0 makes the women's page
        // the visible one before its first row is tapped.
        dialog.requireView().findViewById<ViewPager>(R.id.groupChatMemberViewPager).currentItem = 1
        driver.waitFor { names() == listOf("Bob") }
        dialog.requireView().findViewById<ViewPager>(R.id.groupChatMemberViewPager).currentItem = 0
        driver.waitFor { names() == listOf("Amy") }
        val page = dialog.childFragmentManager.fragments.filterIsInstance<GroupChatMemberFragment>().first { it.userVisibleHint }
        page.requireView().findViewById<RecyclerView>(R.id.groupChatRecyclerview).getChildAt(0).performClick()
        driver.waitFor { chat.findViewById<EditText>(R.id.groupChatText).text.toString() == "@Amy " }

        send("@Amy come")
        driver.waitFor { shown().last() == "@Amy come" }
        // The server has counted one mention of Amy in this room.
        assertEquals(1, room.refs[amy])

        // Closing the chat leaves the room.
        val screen = chat
        screen.findViewById<View>(R.id.groupChatBack).performClick()
        driver.back(screen)
        driver.waitFor { me !in room.online }
    }

    @Test
    fun enteringAndLeavingThePublicChatEnterAndLeaveItsLiveRoom() {
        // The same enter and leave path as above, but checked against room.inLive rather than
        // room.online.
        val me = driver.startSignedIn("13800000162")
        val room = driver.server.groupChats.state.room(9)
        driver.waitFor { driver.server.conn.isConnected(me) }
        driver.openLink("deep://app?pname=groupchat&liveid=9")
        driver.waitFor { driver.current is GroupChatActivity && me in room.inLive }
        val screen = chat
        screen.findViewById<View>(R.id.groupChatBack).performClick()
        driver.back(screen)
        driver.waitFor { me !in room.inLive }
    }
}
