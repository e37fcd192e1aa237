package com.galleza.soulmatch.presenter

import android.view.View
import com.galleza.common.util.ToastUtils
import com.galleza.soulmatch.bean.GiftBean
import com.galleza.soulmatch.strategy.SendGiftStrategy
import com.galleza.soulmatch.view.GiftWallTopView
import com.galleza.soulmatch.view.GroupChatGiftWallView
import com.galleza.soulmatch.view.IMGiftWallView
import core.app.chat.ChatProvider

/**
 * Opens the group chat's gift wall ([refresh]) and sends a picked gift to each receiver chosen in [top], as a gift
 * message of the chat the wall is in.
 */
class GroupChatGiftWallPresenter(
    private val wall: GroupChatGiftWallView,
    private val top: GiftWallTopView,
    gifts: IMGiftWallView
) : PGiftWall(30000, gifts, gifts) {

    init {
        gifts.setPGiftWall(this)
        gifts.setBuzId(BUZ_GROUP_CHAT)
        wall.visibility = View.GONE
    }

    /** Opens the wall to send to [uid]. */
    fun refresh(uid: Int) = show(uid)

    override fun onVisibilityChanged(isShow: Boolean) {
        wall.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun send(gift: GiftBean, buzId: Int) {
        val receivers = top.getSelectUsers()
        if (receivers.isEmpty()) {
            ToastUtils.show("请先选择收礼人")
            return
        }
        this.buzId = buzId
        setShowing(true)
        val liveId = (wall.context as? ChatProvider)?.getChatId()?.toString().orEmpty()
        receivers.forEach { SendGiftStrategy.sendGift(it.id, gift, false, buzId, liveId) { sent -> wall.onGiftSent?.invoke(sent) } }
    }

    companion object {
        const val BUZ_GROUP_CHAT = 5
    }
}
