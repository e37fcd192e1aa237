/*
 * Checks the red packet flow in a group chat: the create sheet, the charge prompt when coins fall
 * short, payment from my gold, and the detail dialog listing each draw. The test drives the real
 * sheet views, then edits the server's packet directly to make another user draw a share, as if
 * from their own phone. Gold on the server is checked after each step, so the amounts written here
 * must add up to what the server pays and returns.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galleza.soulmatch.family.red_package.RedPackageCreateDialog
import com.galleza.soulmatch.family.red_package.RedPackageOpenDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RedPackageTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun aSentRedPacketIsPaidFromCoinsAndATapOpensItsDetailTellingWhoDrewWhat() {
        val me = driver.startSignedIn("13800000165")
        val bob = driver.addUser("Bob", 1).id
        driver.server.charge.state.gold[me] = 30
        // Room 8 is the same room the link with liveid=8 opens below.
        val room = driver.server.groupChats.state.room(8)
        driver.openLink("deep://app?pname=groupchat&liveid=8")
        driver.waitFor { driver.current is GroupChatActivity }
        val chat = driver.current as GroupChatActivity

        chat.findViewById<View>(R.id.groupChatRedPack).performClick()
        val sheet = driver.dialogOver<RedPackageCreateDialog>(chat).requireView()
        // More than the wallet holds: the charge prompt, nothing paid.
        sheet.findViewById<EditText>(R.id.redPackageCreateGoldNum).setText("40")
        sheet.findViewById<EditText>(R.id.redPackageCreateNumNum).setText("2")
        sheet.findViewById<View>(R.id.redPackageCreateSend).performClick()
        // 40 coins against a wallet of 30 must bring up the charge alert and leave the room
        // without messages.
        driver.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals(0, room.messages.size)
        ShadowDialog.getLatestDialog().dismiss()
        // The alert is dismissed and the screen given time to settle before the sheet is used
        // again.
        driver.idle(1000)
        sheet.findViewById<EditText>(R.id.redPackageCreateGoldNum).setText("20")
        sheet.findViewById<View>(R.id.redPackageCreateSend).performClick()
        driver.waitFor { shownMessages(chat).size == 1 }
        // A 20-coin packet is paid from 30 coins, leaving 10.
        assertEquals(10, driver.server.charge.state.gold[me])

        // Bob's phone draws first, then the sender taps the packet.
        val packet = room.messages.single()
        // Bob draws by taking the first remaining share of the packet.
        packet.draws[bob] = packet.packetLeft.removeAt(0)

        chat.findViewById<RecyclerView>(R.id.groupChatList).getChildAt(0).findViewById<View>(R.id.groupChatItemContent).performClick()
        val open = driver.dialogOver<RedPackageOpenDialog>(chat)
        // Both draws are listed (the first on screen), with what each drew.
        val rows = driver.openDraws(open, 2)
        val mine = packet.draws.getValue(me)
        assertEquals("Bob" to "${20 - mine} 金币", rows[0])
        assertEquals("$mine", open.requireView().findViewById<TextView>(R.id.redPackageGold).text.toString())
        assertEquals(10 + mine, driver.server.charge.state.gold[me])
    }
}
