/*
 * Wraps a fixed chat content as a function that returns it paired with true on every call.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.bean.GroupChatContent

class SendEmotionAction(private val content: GroupChatContent) : () -> Pair<Boolean, GroupChatContent?> {
    override fun invoke(): Pair<Boolean, GroupChatContent> {
        return true to content
    }
}
