package com.galleza.soulmatch.strategy

import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.util.getGson

/** The family chat's message list: the public chat's [GroupMessageStrategy] under the names its view model calls. */
class FamilyGroupMessageStrategy(liveId: Int, interval: Int) : GroupMessageStrategy(liveId, interval) {

    fun initMessages(history: List<GroupChatBean>) = addHistory(history)

    fun isChanged(): Boolean = hasUpdate

    fun setChanged(changed: Boolean) {
        hasUpdate = changed
    }

    /**
     * Gives [update] the held message [msgId] as a fresh copy that replaces it, so the list redraws its row; nothing
     * when it is not held.
     */
    fun fetchMessage(msgId: Long, update: (GroupChatBean) -> Unit) {
        val held = messageList.firstOrNull { it.msgId == msgId } ?: return
        val copy = getGson().fromJson(getGson().toJson(held), GroupChatBean::class.java)
        removeMessage(msgId)
        addMessage(copy)
        update(copy)
    }
}
