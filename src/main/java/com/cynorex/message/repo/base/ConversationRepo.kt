/*
 * Writes search entries and conversations, and offers the conversation list as LiveData for
 * observers.
 */
package com.cynorex.message.repo.base

import androidx.lifecycle.LiveData
import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.entity.SearchEntity

/** The conversations of the IM store. */
interface ConversationRepo {
    fun addSearches(vararg searchArray: SearchEntity)

    fun addConversations(vararg conversationArray: ConversationEntity)

    val conversationsLiveData: LiveData<List<ConversationEntity>>
}
