package com.galleza.soulmatch

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.repo.ImRepo
import com.galleza.common.util.ConnectionBase
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.bean.ConversationBean
import com.galleza.soulmatch.bean.ConversationContactType
import com.galleza.soulmatch.bean.FamilyConversationBean
import com.galleza.soulmatch.http.ApiChatGroupFetchParam
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.cynorex.message.entity.MessageEntity
import app.chatgroup.api.ChatGroupService
import app.main.core.api.GroupChatApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.soulmatch.http.ApiV2ConversationParam
import com.galleza.soulmatch.http.ApiV2ConversationStickParam
import com.galleza.soulmatch.http.ApiV2ConversationsBean
import com.google.gson.Gson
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
    private val conversations = MutableLiveData<List<ConversationEntity>?>()
    private var chats: List<ConversationEntity> = emptyList()

    /** My family's chat, listed first while I am in a family ([refreshFamilyConversation]). */
    private var familyConversation: ConversationEntity? = null
    private var newMessageTask: ConnTask? = null

    /** The peer whose conversation is open, if any. */
    var currentUser: Int? = null
        private set

    private class NewMessageTask : ConnTask("chat.newmsg") {
        override fun handle(message: JSONObject) {
            val sender = message.optInt("sender")
            if (sender == currentUser) {
                strategies[sender]?.pullNewMessages()
            } else {
                // A closed chat's conversation fetches nothing (a fetch marks what it brings read): it loads again when
                // its chat opens, and the list shows the message unread.
                strategies[sender]?.loaded = false
                refreshUnread()
            }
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
        familyConversation = null
        chats = emptyList()
        conversations.postValue(null)
    }

    private fun repo(): ImRepo = ImRepo.getInstance(GlobalContext.getApplication(), UserManager.ins().uid, START_VERSION)

    private fun conversationKey(userId: Int) = "$userId"

    /** The conversation with [userId] for its open chat: [userId] is the current user until the chat releases it. */
    fun getMessageStrategy(userId: Int): MessageStrategy? = getStrategy(userId)?.also { currentUser = userId }

    /** The conversation with [userId], made on first use. */
    fun getStrategy(userId: Int): MessageStrategy? {
        if (userId <= 0) return null
        return strategies.getOrPut(userId) { MessageStrategy(userId, MessageRepository(repo())) }
    }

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

    private fun refreshUnread() = refreshConversations { }

    /** The conversation list (refreshed now, [onStatus] hearing how), the stuck ones first, then the newest. */
    fun loadConversations(onStatus: (StrategyStatus) -> Unit): LiveData<List<ConversationEntity>?> {
        refreshConversations(onStatus)
        return conversations
    }

    /** Asks the server for the conversations and their unread counts; [onStatus] hears if none came or it failed. */
    fun refreshConversations(onStatus: (StrategyStatus) -> Unit) {
        RetrofitManager.instance.request<MessageApi, ApiResult<ApiV2ConversationsBean>>({ fetchConversations() }, {
            val items = it.data?.conversations.orEmpty()
            unread.value = items.sumOf { item -> item.unread }
            chats = items.map { item ->
                ConversationEntity().apply {
                    conversationId = item.uid.toLong()
                    conversationKey = conversationKey(item.uid)
                    extra = Gson().toJson(item)
                }
            }
            showConversations()
            onStatus(if (items.isEmpty()) StrategyStatus.EMPTY else StrategyStatus.IDLE)
        }, { onStatus(StrategyStatus.NETWORK_ERROR) }, { onStatus(StrategyStatus.NETWORK_ERROR) })
    }

    /** The family row first, then the one-to-one conversations. */
    private fun showConversations() {
        conversations.value = listOfNotNull(familyConversation) + chats
    }

    /** The listed conversation under [key] (the peer's uid), if any. */
    fun getConversation(key: String): ConversationEntity? = conversations.value?.firstOrNull { it.conversationKey == key }

    /**
     * The family row asked again: my family's chat (its info) and its last message, as a family conversation
     * ([ConversationContactType.FAMILY]); none while I am in no family.
     */
    fun refreshFamilyConversation() {
        val fid = UserModelRepositoryGlue.getInstance().getCurrentUser()?.myFamilyId ?: -1
        GlobalScope.launch(Dispatchers.Main) {
            val info = if (fid < 0) null else
                RetrofitManager.requestSync(ChatGroupService::class.java, { joinGroup(fid) }, { it.data?.info }, { null })
            val last = info?.let { group ->
                RetrofitManager.requestSync(GroupChatApi::class.java, { fetchMessages(ApiChatGroupFetchParam(group.liveId, 0, 0)) },
                        { result -> result.data?.msgs?.lastOrNull() }, { null })
            }
            familyConversation = info?.let {
                ConversationEntity().apply {
                    conversationKey = "family_${it.familyId}"
                    extra = Gson().toJson(FamilyConversationBean(info = it))
                    lastMessage.target = last?.let { msg -> MessageEntity().apply { content = Gson().toJson(msg) } }
                }
            }
            showConversations()
        }
    }

    /** The list and the unread count asked again. */
    fun refresh() = refreshConversations { }

    private fun <R> changeConversations(block: suspend MessageApi.(MessageApi) -> R) {
        RetrofitManager.instance.request<MessageApi, R>(block, { refresh() })
    }

    fun setConversationStick(bean: ConversationBean, stick: Boolean) =
        changeConversations { stickConversation(ApiV2ConversationStickParam(bean.uid, if (stick) 1 else 0)) }

    /** Drops the conversation from this user's list; its messages stay with the peer. */
    fun deleteConversation(bean: ConversationBean) = changeConversations { deleteConversation(ApiV2ConversationParam(bean.uid)) }

    fun deleteAllConversations() = changeConversations { deleteConversation(ApiV2ConversationParam()) }

    fun markConversationRead(bean: ConversationBean) = changeConversations { markRead(ApiV2ConversationParam(bean.uid)) }

    fun markAllConversationsRead() = changeConversations { markRead(ApiV2ConversationParam()) }

    fun openConversation(context: Context, bean: ConversationBean) =
        IMMessageListActivity.ActivityLauncher(context, bean.uid, from = "message_list").start()

    /** Drops the conversation with [userId] from the store and forgets its messages. */
    fun deleteConversation(userId: Int) {
        repo().removeConversation(conversationKey(userId))
        strategies[userId]?.cache()?.clear()
    }
}
