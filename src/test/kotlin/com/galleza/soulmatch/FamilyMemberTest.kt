/*
 * Covers the member sheet and the owner's member menu in a family group chat. The family, its
 * three members and the owner's family link are written straight into driver.server, and the chat
 * is started with FamilyGroupChatActivity.Launcher. Messages from the other members are injected
 * with driver.server.groupChats.send. Helpers find views by their text: rows lists attached list
 * children, texts flattens a view tree into its TextViews, onDialog searches open dialogs newest
 * first, and menuOn taps a message's avatar and then a menu entry by its label.
 */
package com.galleza.soulmatch

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.view.FamilyGroupChatMemberListDialog
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.FamilyBackend

@RunWith(RobolectricTestRunner::class)
class FamilyMemberTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    private val chat get() = driver.current as FamilyGroupChatActivity

    /**
     * Only children currently attached are returned, in layout order.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Walks the tree depth first in child order; a TextView is returned without looking inside it,
     * and other non-group views add nothing.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text [text] on the dialogs open over the chat, the newest first. */
    private fun onDialog(text: String) = driver.dialogs.reversed().flatMap { texts(it.window!!.decorView) }.firstOrNull { it.text == text }

    /** Taps the avatar of the message [text], then [item] in the menu it opens. */
    private fun menuOn(text: String, item: String) {
        // Matches the message text exactly; first() throws NoSuchElementException if no attached
        // row has it.
        val row = rows(chat.findViewById(R.id.groupChatList)).first { it.findViewById<TextView>(R.id.groupChatItemContent).text == text }
        row.findViewById<View>(R.id.groupChatItemAvatar).performClick()
        // The menu is waited for by its entry's label, since it may show after the tap returns.
        driver.waitFor { onDialog(item) != null }
        onDialog(item)!!.performClick()
    }

    @Test
    fun theMemberSheetOpensProfilesAndTheOwnersMemberMenuMentionsAndKicksMembers() {
        val me = driver.startSignedIn("13800001621")
        val bob = driver.addUser("Bob", 1).id
        val amy = driver.addUser("Amy", 0).id
        // Three members are listed, the owner among them.
        val family = FamilyBackend.Family(me, me).apply { name = "星光"; members += listOf(me, bob, amy) }
        // Registers the family on the server under its fid.
        driver.server.families.state.families[family.fid] = family
        // Links the owner to it, as a created family would be.
        driver.server.users.state.familyOf[me] = family.fid
        // The room's online set and message list are checked below.
        val room = driver.server.groupChats.state.room(family.fid)
        driver.waitFor { driver.server.conn.isConnected(me) }
        // The chat is started for the fid from whatever activity is current.
        FamilyGroupChatActivity.Launcher(driver.current!!, null, family.fid).start()
        driver.waitFor { driver.current is FamilyGroupChatActivity && me in room.online }
        // Bob and Amy each send one type-1 text, so two rows are expected.
        driver.server.groupChats.send(room, bob, 1, JsonObject().apply { addProperty("text", "hi from Bob") })
        driver.server.groupChats.send(room, amy, 1, JsonObject().apply { addProperty("text", "hi from Amy") })
        driver.waitFor { rows(chat.findViewById(R.id.groupChatList)).size == 2 }

        // "@" opens the member sheet, by role; a member's row opens their profile (no @ is inserted).
        chat.findViewById<EditText>(R.id.groupChatText).setText("@")
        // Runs posted work for 200 ms, so the sheet opened by typing "@" is in place.
        driver.idle(200)
        val sheet = driver.dialogOver<FamilyGroupChatMemberListDialog>(chat)
        fun names() = rows(sheet.requireView().findViewById(R.id.groupChatRecyclerview))
            .map { (it.findViewById<TextView>(R.id.groupChatName) ?: it.findViewById(R.id.groupChatTabText)).text.toString() }
        // The owner's nick is cut short on its row.
        driver.waitFor { names().filterIndexed { i, _ -> i != 1 } == listOf("族长", "成员", "Bob", "Amy") }
        // Saved so the test can check that it returns to this same activity after the profile.
        val screen = chat
        // Index 3 is Bob's row: 0 and 2 are the tab headers and 1 is the owner.
        rows(sheet.requireView().findViewById(R.id.groupChatRecyclerview))[3].performClick()
        driver.waitFor { driver.current is UserInfoActivity && driver.current!!.findViewById<TextView>(R.id.barTitle).text == "Bob" }
        val profile = driver.current!!
        // The profile is finished, and then the driver goes back from it.
        profile.finish()
        driver.back(profile)
        // The same chat instance is on top again.
        assertEquals(screen, driver.current)
        sheet.requireView().findViewById<View>(R.id.back).performClick()
        // The sheet's fragment is gone from the chat's fragment manager.
        driver.waitFor { chat.supportFragmentManager.fragments.none { it is FamilyGroupChatMemberListDialog } }
        // Only the typed "@" remains, so opening a profile inserted no mention.
        assertEquals("@", chat.findViewById<EditText>(R.id.groupChatText).text.toString())

        // The menu's @TA puts Bob in the text, and the message sent mentions him.
        chat.findViewById<EditText>(R.id.groupChatText).setText("")
        // The field was emptied just before this, so the mention starts the text.
        menuOn("hi from Bob", "@TA")
        // The mention is "@" plus the name and a trailing space, ready for more text.
        driver.waitFor { chat.findViewById<EditText>(R.id.groupChatText).text.toString() == "@Bob " }
        chat.findViewById<EditText>(R.id.groupChatText).append("come")
        chat.findViewById<View>(R.id.groupChatSubmit).performClick()
        // room.refs counts mentions per uid on the server; one send naming Bob gives 1.
        driver.waitFor { room.refs[bob] == 1 }
        // The last message in the room carries the mention of Bob.
        assertEquals(true, room.messages.last().mentions(bob))

        // Kicking asks first, and may blacklist (muting from the same menu: FamilyChatTest).
        menuOn("hi from Amy", "踢出家族")
        // Waits for both the confirm button and the blacklist checkbox, since the dialog's views
        // may appear in stages.
        driver.waitFor { onDialog("确定") != null && driver.dialogs.last().window!!.decorView.findViewById<CheckBox>(R.id.cbAddToBlackList) != null }
        // Ticking the box asks for Amy to be blacklisted as well as removed.
        driver.dialogs.last().window!!.decorView.findViewById<CheckBox>(R.id.cbAddToBlackList).isChecked = true
        onDialog("确定")!!.performClick()
        // showedToast checks every toast shown so far, not only the latest.
        driver.waitFor { ShadowToast.showedToast("Amy已被踢出家族并拉黑") }
        // Only the owner and Bob are left as members.
        assertEquals(setOf(me, bob), family.members.toSet())
        // Amy is the only entry in the family's blacklist.
        assertEquals(setOf(amy), family.blacklist.keys)
    }
}
