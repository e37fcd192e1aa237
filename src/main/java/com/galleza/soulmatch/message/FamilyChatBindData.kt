/*
 * Parses a family conversation's extra JSON into a FamilyConversationBean and its last message's
 * content into a GroupChatBean, then hands both to the fragment to show on the main thread. A
 * parse failure leaves that bean null instead of stopping the method, and the error is logged only
 * in debug packages. Nothing is shown once the fragment is detached or has no view.
 */
package com.galleza.soulmatch.message

import androidx.lifecycle.lifecycleScope
import com.galleza.soulmatch.bean.FamilyConversationBean
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.util.getGson
import com.cynorex.message.entity.ConversationEntity
import com.cynorex.message.entity.MessageEntity
import com.quavatro.ingkee.mechanism.config.InkeConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.galleza.common.util.Logger2

internal fun bindFamilyChatData(fragment: MessageFragment, conversationEntity: ConversationEntity) {
    val familyBean = try {
        getGson().fromJson(
            conversationEntity.extra,
            FamilyConversationBean::class.java
        )
    } catch (e: Exception) {
        if (InkeConfig.isDebugPkg) {
            Logger2.error(e.toString())
        }
        null
    }
    val groupChatBean =
        try {
            // A missing last message or missing content falls back to an empty string, which Gson
            // parses to null rather than throwing.
            getGson().fromJson(
                (conversationEntity.lastMessage.target as MessageEntity?)?.content ?: "",
                GroupChatBean::class.java
            )
        } catch (e: Exception) {
            if (InkeConfig.isDebugPkg) {
                Logger2.error(e.toString())
            }
            null
        }
    if (fragment.isDetached) {
        return
    }
    if (fragment.view != null) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.showFamilyChatDetail(familyBean, groupChatBean)
        }
    }
}
