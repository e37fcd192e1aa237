package com.galleza.soulmatch

import android.view.View
import android.widget.TextView
import com.galleza.soulmatch.view.GroupChatGiftWallView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GroupGiftTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun aGiftSentInTheChatTakesCoinsAndShowsABubble() {
        val me = driver.startSignedIn("13800000171")
        val amy = driver.addUser("Amy", 0)
        val room = driver.server.groupChats.state.room(7)
        room.online += amy.id
        driver.server.charge.state.gold[me] = 100
        driver.waitFor { driver.server.conn.isConnected(me) }
        driver.openLink("deep://app?pname=groupchat&liveid=7")
        driver.waitFor { driver.current is GroupChatActivity && me in room.online }
        val chat = driver.current as GroupChatActivity
        val wall = chat.findViewById<GroupChatGiftWallView>(R.id.chatListGiftWallView)
        wall.presenter.refresh(amy.id)
        wall.setUser(com.quavatro.ingkee.common.plugin.model.UserModel().apply { id = amy.id; nick = "Amy" })
        driver.waitFor { driver.screen().contains("玫瑰") }
        val found = ArrayList<View>()
        wall.findViewsWithText(found, "玫瑰", View.FIND_VIEWS_WITH_TEXT)
        found.first().performClick()
        driver.waitFor { driver.server.charge.state.gold[me] == 90 }
        val bubble = chat.findViewById<View>(R.id.groupChatGiftBubble)
        driver.waitFor { driver.idle(100); bubble.findViewById<TextView>(R.id.bubbleReceiveNick).text.toString() == "送 Amy" }
        assertEquals(4, room.messages.last().type)
    }
}
