package common.im.core.model

import com.cynorex.message.entity.MessageEntity
import com.galleza.soulmatch.bean.MessageBean
import common.im.core.convert.MessageConverters

/** Messages as the list shows them. */
object MessageModels {
    /** Stored messages (or beans) as beans, in the order given. */
    fun fromList(list: List<*>): List<MessageBean> =
        list.map { it as? MessageBean ?: MessageConverters.fromMessageEntity(it as MessageEntity) }
}
