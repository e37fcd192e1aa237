/*
 * Tests gifting inside a family group chat. Each test writes a family straight into the server's
 * families state, with its members. It then starts FamilyGroupChatActivity through its Launcher
 * and waits until the user is in the room for that fid. The first test follows one gift from Bob's
 * avatar menu through the gift wall to the coin charge and the bubble. The second checks only that
 * the gift button shows the receiver picker.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.view.GroupChatGiftWallView
import com.galleza.soulmatch.view.SelectGiftReceiverDialog
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.FamilyBackend

@RunWith(RobolectricTestRunner::class)
class GroupGiftTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** Taps the view showing [text] in [root]. */
    private fun tap(root: View, text: String) {
        // findViewsWithText collects the views whose shown text contains text, ignoring case.
        // first() throws if none matched, so callers wait for the text before tapping.
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first().performClick()
    }

    @Test
    fun aGiftToAMemberOfTheFamilyChatTakesTheCoinsAndShowsABubble() {
        val me = driver.startSignedIn("13800001701")
        val bob = driver.addUser("Bob", 1).id
        // nextFid++ hands out the current id and advances it. Bob has to be a member so that his
        // message and avatar show in this chat.
        val family = FamilyBackend.Family(driver.server.families.state.nextFid++, me).apply { name = "星光"; members += listOf(me, bob) }
        driver.server.families.state.families[family.fid] = family
        // The balance starts at 100 and the rose costs 10, so the charge shows up as the balance
        // reaching 90.
        driver.server.charge.state.gold[me] = 100
        driver.waitFor { driver.server.conn.isConnected(me) }
        FamilyGroupChatActivity.Launcher(driver.current!!, null, family.fid).start()
        val room = driver.server.groupChats.state.room(family.fid)
        driver.waitFor { driver.current is FamilyGroupChatActivity && me in room.online }
        val chat = driver.current as FamilyGroupChatActivity
        driver.server.groupChats.send(room, bob, 1, JsonObject().apply { addProperty("text", "hello") })
        driver.waitFor { shownMessages(chat) == listOf("hello") }

        // Bob's avatar: the owner's menu; its first item opens the gift wall for him.
        chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.groupChatList).getChildAt(0)
            .findViewById<View>(R.id.groupChatItemAvatar).performClick()
        // The dialog must be both showing and holding the menu text before tap looks the text up
        // in it.
        driver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && driver.screen().contains("送礼物") }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "送礼物")
        val wall = chat.findViewById<GroupChatGiftWallView>(R.id.chatListGiftWallView)
        driver.waitFor { wall.isShown && driver.screen().contains("送给 Bob") && driver.screen().contains("玫瑰") }
        tap(wall, "玫瑰")
        driver.waitFor { driver.server.charge.state.gold[me] == 90 }
        val bubble = chat.findViewById<View>(R.id.groupChatGiftBubble)
        driver.waitFor { driver.idle(100); bubble.findViewById<TextView>(R.id.bubbleReceiveNick).text.toString() == "送 Bob" }
        // The gift is also written to the room as its last message, of type 4.
        assertEquals(4, room.messages.last().type)
    }

    @Test
    fun theGiftButtonOfTheFamilyChatOpensTheReceiverPicker() {
        val me = driver.startSignedIn("13800001702")
        val family = FamilyBackend.Family(driver.server.families.state.nextFid++, me).apply { name = "星光"; members += me }
        driver.server.families.state.families[family.fid] = family
        driver.waitFor { driver.server.conn.isConnected(me) }
        FamilyGroupChatActivity.Launcher(driver.current!!, null, family.fid).start()
        val room = driver.server.groupChats.state.room(family.fid)
        driver.waitFor { driver.current is FamilyGroupChatActivity && me in room.online }
        val chat = driver.current as FamilyGroupChatActivity

        chat.findViewById<View>(R.id.groupChatGift).performClick()
        // A SelectGiftReceiverDialog that is merely added to the manager is not enough; its dialog
        // has to be showing.
        driver.waitFor { chat.supportFragmentManager.fragments.any { it is SelectGiftReceiverDialog && it.dialog?.isShowing == true } }
    }
}
