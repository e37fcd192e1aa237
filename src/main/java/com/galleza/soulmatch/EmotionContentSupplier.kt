/*
 * Supplies the fixed group chat content, always paired with true, on each call.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.bean.GroupChatContent

class EmotionContentSupplier(private val content: GroupChatContent) : () -> Pair<Boolean, GroupChatContent> {

    override fun invoke(): Pair<Boolean, GroupChatContent> = true to content

}
