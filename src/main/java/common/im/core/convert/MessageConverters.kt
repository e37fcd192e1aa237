package common.im.core.convert

import com.cynorex.message.entity.MessageEntity
import com.cynorex.message.entity.SearchEntity
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.bean.MessageType
import com.google.gson.Gson
import com.google.gson.JsonObject

/** Turns the server's messages into beans, and beans into what the IM store keeps. */
object MessageConverters {
    private val gson = Gson()

    fun parseMessage(raw: JsonObject): MessageBean = gson.fromJson(raw, MessageBean::class.java)

    /** The stored form: the message's ids and the bean as JSON. */
    fun toMessageEntity(bean: MessageBean): MessageEntity = MessageEntity().apply {
        msgId = bean.msgId
        messageId = bean.msgId.toLong()
        content = gson.toJson(bean)
    }

    fun fromMessageEntity(entity: MessageEntity): MessageBean = gson.fromJson(entity.content, MessageBean::class.java)

    /** A text message's searchable text; other types have none. */
    fun toSearchEntity(bean: MessageBean): SearchEntity? {
        val text = bean.content.textContent?.content
        if (bean.type != MessageType.TEXT.value || text.isNullOrBlank()) return null
        return SearchEntity().apply {
            messageId = bean.msgId.toLong()
            content = text
            searchKey = "${bean.msgId}"
        }
    }
}
