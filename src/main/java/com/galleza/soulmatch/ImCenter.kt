package com.galleza.soulmatch

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.repo.ImRepo
import com.galleza.common.util.ConnectionBase
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.ConversationContactType
import com.galleza.soulmatch.http.ApiV2ConversationsBean
import com.galleza.soulmatch.strategy.MessageStrategy
import common.im.core.api.MessageApi
import common.data.local.db.repository.MessageRepository
import lib.base.common.task.ConnTask
import org.json.JSONObject

/**
 * The signed-in user's one-to-one conversations: one [MessageStrategy] a peer, the IM store they are kept in, and
 * the long connection's new-message notice (`chat.newmsg`, naming the `sender`), on which the open conversation with
 * that sender pulls its newer messages by version. Registered with the app's components: a logout drops the
 * conversations.
 */
object ImCenter : ConnectionBase() {
    val instance: ImCenter get() = this

    private const val START_VERSION = "1"
    private val strategies = HashMap<Int, MessageStrategy>()
    private val unread = MutableLiveData<Int?>()
    private var newMessageTask: ConnTask? = null

    /** The peer whose conversation is open, if any. */
    var currentUser: Int? = null
        private set

    private class NewMessageTask : ConnTask("chat.newmsg") {
        override fun handle(message: JSONObject) {
            val sender = message.optInt("sender")
            strategies[sender]?.pullNewMessages()
            if (sender != currentUser) refreshUnread()
        }
    }

    override fun initialize(application: Application) {
        reset()
        newMessageTask?.release()
        newMessageTask = NewMessageTask()
    }

    override fun reset() {
        strategies.values.forEach { it.close() }
        strategies.clear()
        currentUser = null
    }

    private fun repo(): ImRepo = ImRepo.getInstance(GlobalContext.getApplication(), UserManager.ins().uid, START_VERSION)

    private fun conversationKey(userId: Int) = "$userId"

    /** The conversation with [userId], made on first use. */
    fun getMessageStrategy(userId: Int): MessageStrategy? {
        if (userId <= 0) return null
        currentUser = userId
        return strategies.getOrPut(userId) { MessageStrategy(userId, MessageRepository(repo())) }
    }

    fun getStrategy(userId: Int): MessageStrategy? = getMessageStrategy(userId)

    fun setCurrentUser(userId: Int?) {
        currentUser = userId
    }

    /** Lets [block] change the stored conversation with [userId]; it is stored again when [block] answers true. */
    fun syncMessages(userId: Int, block: (ConversationEntity) -> Boolean) {
        val repo = repo()
        val key = conversationKey(userId)
        val conversation = repo.findConversation(key) ?: ConversationEntity().apply {
            conversationId = userId.toLong()
            conversationKey = key
        }
        conversation.updateTime = System.currentTimeMillis()
        if (block(conversation)) repo.addConversations(conversation)
    }

    /** How many received messages are unread, over the conversations of [types]; asked again on each new message. */
    fun unreadCount(vararg types: ConversationContactType): LiveData<Int?> {
        refreshUnread()
        return unread
    }

    private fun refreshUnread() {
        RetrofitManager.instance.request<MessageApi, ApiResult<ApiV2ConversationsBean>>({ fetchConversations() }, {
            unread.value = it.data?.conversations?.sumOf { conversation -> conversation.unread } ?: 0
        })
    }

    /** Drops the conversation with [userId] from the store and forgets its messages. */
    fun deleteConversation(userId: Int) {
        repo().removeConversation(conversationKey(userId))
        strategies[userId]?.cache()?.clear()
    }
}
