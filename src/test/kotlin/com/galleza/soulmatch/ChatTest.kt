package com.galleza.soulmatch

import com.galleza.soulmatch.bean.MessageBean
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.UserBackend

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** Another phone's account, as the stand-in holds it. */
    private fun other(nick: String) = with(driver.server.users.state) {
        UserBackend.Profile(nextUid++, "").also {
            it.nick = nick
            it.gender = 0
            it.birth = "2000-01-01"
            users[it.id] = it
        }
    }

    private fun text(message: String) = JsonObject().apply {
        add("text_content", JsonObject().apply { addProperty("content", message) })
    }

    @Test
    fun aSentTextAndThePeersReplyJoinTheConversationInOrder() {
        val me = driver.startSignedIn("13800000031")
        val peer = other("Amy").id
        driver.waitFor { driver.server.conn.isConnected(me) }
        val strategy = ImCenter.getMessageStrategy(peer)!!
        var shown: List<MessageBean> = emptyList()
        strategy.messageList().observeForever { shown = it }

        strategy.sendText("hello")
        driver.waitFor { shown.size == 1 }
        // Amy's phone answers; the connection tells this one, which pulls the newer messages by version.
        driver.server.messages.send(peer, me, 1, text("hi there"))
        driver.waitFor { shown.size == 2 }

        assertEquals(listOf("hello", "hi there"), shown.map { it.content.textContent?.content })
        assertEquals(listOf(true, false), shown.map { it.isSender })
        assertEquals(2, driver.server.users.state.intimacy["${me}_$peer"])
    }
}
