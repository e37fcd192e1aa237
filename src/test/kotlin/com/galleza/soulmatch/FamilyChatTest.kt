/*
 * Runs one end-to-end pass through a family's group chat. The user creates the family through the
 * app's screens. The test then adds Bob straight into the server's family state and plays his
 * phone by calling driver.server.groupChats.send and the open_redpack URL directly. It checks text
 * messages both ways, the "@" mention entry, muting from the member menu, and a red packet of 20
 * coins in 2 shares. The chat getter casts driver.current, so it is used only while
 * FamilyGroupChatActivity is on top.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.galleza.deep.R
import com.galleza.soulmatch.family.red_package.RedPackageCreateDialog
import com.galleza.soulmatch.family.red_package.RedPackageOpenDialog
import com.galleza.soulmatch.view.GroupChatAtListDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FamilyChatTest {
    /**
     * Family ids start at the server's next user id before any family exists; FamilyTest explains
     * why ids must not repeat across tests.
     */
    private val driver = AppDriver().apply { server.families.state.nextFid = server.users.state.nextUid }

    @After
    fun close() = driver.close()

    private val chat get() = driver.current as FamilyGroupChatActivity

    /**
     * Delegates to the shared shownMessages helper, passing the current chat screen.
     */
    private fun shown() = shownMessages(chat)

    /** Creates a family on the create screen as the user would; the app then opens its chat. */
    private fun createFamily(name: String) {
        // The family list page is opened first, because openFamilyCreate starts from the activity
        // on top.
        driver.openLink("deep://app?pname=familylist")
        val create = driver.openFamilyCreate(driver.current!!)
        // The portrait is picked before the name and description are filled in.
        driver.pickFamilyPortrait(create)
        create.findViewById<EditText>(R.id.name).setText(name)
        create.findViewById<EditText>(R.id.description).setText("一起唱歌")
        // Lets the text changes take effect before Create is tapped; FamilyTest shows Create stays
        // disabled until both fields are filled.
        driver.idle()
        create.findViewById<View>(R.id.create).performClick()
        // Creating a family leads straight to its chat.
        driver.waitFor { driver.current is FamilyGroupChatActivity }
        driver.back(create)
    }

    @Test
    fun aNewFamilysChatShowsBothMembersMessagesMutesAMemberAndARedPacketTellsWhoDrewWhat() {
        val me = driver.startSignedIn("13800001601")
        val bob = driver.addUser("Bob", 1).id
        // 30 coins covers the 20-coin packet and leaves the 10 checked after it is sent.
        driver.server.charge.state.gold[me] = 30
        driver.waitFor { driver.server.conn.isConnected(me) }
        createFamily("星光")
        // single() requires exactly one family on this server, which is the one just created.
        val family = driver.server.families.state.families.values.single()
        // Bob joins on the server only, with no step in the app.
        family.members += bob
        val room = driver.server.groupChats.state.room(family.fid)
        // Waits until the title shows the family name and the server lists this user as online in
        // the room.
        driver.waitFor { chat.findViewById<TextView>(R.id.groupChatTitle).text == "星光" && me in room.online }

        chat.findViewById<EditText>(R.id.groupChatText).setText("hi family")
        chat.findViewById<View>(R.id.groupChatSubmit).performClick()
        driver.waitFor { shown() == listOf("hi family") }
        // Bob's phone writes, mentioning the owner; the connection brings it without a refresh, and the "@" entry.
        val mention = JsonObject().apply { addProperty("text", "hello"); add("at_users", JsonArray().apply { add(me) }) }
        // Bob sends type 1 with at_users naming this user, which is what makes the "@" entry
        // appear.
        driver.server.groupChats.send(room, bob, 1, mention)
        driver.waitFor { shown() == listOf("hi family", "hello") }
        val atEntry = chat.findViewById<View>(R.id.groupChatAtEntry)
        driver.waitFor { atEntry.visibility == View.VISIBLE }
        atEntry.performClick()
        val at = driver.dialogOver<GroupChatAtListDialog>(chat)
        // The "@" list holds only the message that mentions this user.
        driver.waitFor { shownMessages(at.requireView(), R.id.groupChatAtList) == listOf("hello") }
        at.dismiss()

        // The owner taps Bob's avatar: the manager's menu; muting asks first, then Bob is muted.
        val list = chat.findViewById<RecyclerView>(R.id.groupChatList)
        // Row 0 is this user's own message and row 1 is Bob's, so the tap hits Bob's avatar.
        list.getChildAt(1).findViewById<View>(R.id.groupChatItemAvatar).performClick()
        driver.waitFor { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        val found = ArrayList<View>()
        // Searches the latest dialog for views whose text contains the mute label; single() below
        // requires exactly one such view.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, "禁言", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        driver.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A positive number of muted seconds on the server means the mute went through.
        driver.waitFor { driver.server.groupChats.secondsMuted(room, bob) > 0 }

        // The red-packet button: 20 coins in 2 shares.
        chat.findViewById<View>(R.id.groupChatRedPack).performClick()
        val create = driver.dialogOver<RedPackageCreateDialog>(chat).requireView()
        // 20 coins in total.
        create.findViewById<EditText>(R.id.redPackageCreateGoldNum).setText("20")
        // Split into 2 shares.
        create.findViewById<EditText>(R.id.redPackageCreateNumNum).setText("2")
        create.findViewById<View>(R.id.redPackageCreateSend).performClick()
        // The packet becomes the third message in the chat.
        driver.waitFor { shown().size == 3 }
        // 30 − 20 = 10 coins left.
        assertEquals(10, driver.server.charge.state.gold[me])

        // Bob's phone opens it first, then the sender taps the packet and opens it.
        val packet = room.messages.last()
        // readText sends the GET, so Bob has opened the packet before the owner taps it.
        URL("${driver.server.url}/api/chatgroup/open_redpack?uid=$bob&liveid=${family.fid}&msgid=${packet.msgId}").readText()
        // Row 2 is the packet, after the two text messages.
        list.getChildAt(2).findViewById<View>(R.id.groupChatItemContent).performClick()
        val open = driver.dialogOver<RedPackageOpenDialog>(chat)
        // openDraws returns one (name, amount text) pair for each of the 2 draws.
        val rows = driver.openDraws(open, 2)
        // Bob's amount is read from the server's record, because the split is decided there.
        val bobs = packet.draws.getValue(bob)
        // Bob drew first, and the first row is expected to be his.
        assertEquals("Bob" to "$bobs 金币", rows[0])
        // The dialog shows what this user drew, which is the rest of the 20: if Bob drew 7, it
        // shows 13.
        assertEquals("${20 - bobs}", open.requireView().findViewById<TextView>(R.id.redPackageGold).text.toString())
    }
}
