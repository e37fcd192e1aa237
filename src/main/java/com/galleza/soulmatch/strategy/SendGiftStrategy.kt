package com.galleza.soulmatch.strategy

import app.network.api.gift.GiftSendParam
import app.network.api.gift.GiftService
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.ToastUtils
import com.galleza.soulmatch.bean.GiftBean
import com.galleza.soulmatch.http.GiftSendBean

/**
 * Sends a gift, paid in coins: to a one-to-one chat, or to the group chat [liveId] names as a gift message. The place
 * ([buzId]) and the chat come from the gift unless the sender names them (a wall's gifts are shared, so it names them).
 */
object SendGiftStrategy {
    fun sendGift(receiverId: Int, gift: GiftBean, isCombo: Boolean, buzId: Int = gift.buzId, liveId: String = gift.liveId,
                 onSent: ((GiftSendBean) -> Unit)? = null) {
        val param = GiftSendParam(receiverId, gift.id, gift.num, buzId, liveId.toIntOrNull(), if (isCombo) 1 else 0)
        RetrofitManager.request(GiftService::class.java, { send(param) },
            success = { result -> result.data?.let { onSent?.invoke(it) } },
            fail = { ToastUtils.show(it.errorMessage() ?: "礼物发送失败") },
            error = { ToastUtils.show("礼物发送失败") })
    }
}
