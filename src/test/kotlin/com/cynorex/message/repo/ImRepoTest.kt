/*
 * A Robolectric test of ImRepo's conversation and message storage. It writes conversations, waits
 * for the asynchronous writes to show up, and then checks the lookups and the LiveData observers.
 */
package com.cynorex.message.repo

import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.entity.MessageEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ImRepoTest {
    private val repo = ImRepo(RuntimeEnvironment.getApplication(), 7, "1")

    private fun conversation(key: String, sort: Long, vararg ids: Long) = ConversationEntity().apply {
        conversationKey = key
        sortKey = sort
        ids.forEach { id -> messages.add(MessageEntity().apply { messageId = id }) }
    }

    /**
     * Polls done for up to 5 seconds. Each round sleeps 20 ms and then drains the main looper, so
     * values posted to LiveData reach their observers.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun oneConversationPerKeyNewestFirstAndClearingTakesOnlyItsMessages() {
        var shown = emptyList<String>()
        repo.conversationsLiveData.observeForever { list -> shown = list.map { it.conversationKey } }
        repo.addConversations(conversation("a", 1, 1, 2), conversation("b", 2, 3))
        // A second conversation with key "a" replaces the first one's messages: only message 4
        // remains. Its sortKey of 3 puts "a" before "b", whose sortKey is 2.
        repo.addConversations(conversation("a", 3, 4))
        // Writes run off the main thread; the list is newest first.
        waitFor { shown == listOf("a", "b") }
        assertEquals(listOf(4L), repo.findConversation("a")!!.messages.map { it.messageId })

        repo.clearMessages("b")
        waitFor { repo.findConversation("b")!!.messages.isEmpty() }
        // Clearing "b" also removes message 3 from the message lookup, not only from the
        // conversation.
        assertNull(repo.findMessage(3))
        var messages = emptyList<Long>()
        repo.observeMessages("a").observeForever { list -> messages = list.map { it.messageId } }
        waitFor { messages == listOf(4L) }
    }
}
