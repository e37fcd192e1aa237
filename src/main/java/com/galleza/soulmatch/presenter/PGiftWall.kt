package com.galleza.soulmatch.presenter

import android.view.View
import com.galleza.soulmatch.GiftResourceManager
import com.galleza.soulmatch.bean.GiftBean
import com.galleza.soulmatch.http.GiftSendBean
import com.galleza.soulmatch.strategy.SendGiftStrategy
import com.galleza.soulmatch.view.IMGiftWallView

/**
 * Opens and closes the gift wall [wallView] (closed again [hideAfterMs] ms after it was opened or last used) and sends
 * the gifts picked in [giftView] to the bound user; a delivered gift goes to [success] (or [sendSuccess]).
 */
open class PGiftWall(
    private val hideAfterMs: Int,
    private val wallView: IMGiftWallView,
    private val giftView: IMGiftWallView,
    private val success: ((GiftSendBean) -> Unit)? = null,
    private val sendSuccess: ((GiftSendBean) -> Unit)? = null
) {
    private var uid = 0
    protected var buzId = 0
    private val hide = Runnable { setShowing(false) }

    init {
        wallView.visibility = View.GONE
    }

    /** The user the gifts go to. */
    fun bindUser(uid: Int) {
        this.uid = uid
    }

    fun show(uid: Int) {
        bindUser(uid)
        show()
    }

    fun showGiftWall(uid: Int) = show(uid)

    fun show() {
        GiftResourceManager.preload { giftView.setGifts(it) }
        setShowing(true)
    }

    /** The wall was opened ([isShow]) or closed. */
    open fun onVisibilityChanged(isShow: Boolean) {}

    /** Sends [gift] ([GiftBean.num] of it) to the bound user from the place [buzId] names. */
    open fun send(gift: GiftBean, buzId: Int) {
        this.buzId = buzId
        setShowing(true)
        SendGiftStrategy.sendGift(uid, gift, false, buzId, liveId = "") { (success ?: sendSuccess)?.invoke(it) }
    }

    /** Sends [gift] again from the place it was last sent from; [delay] keeps the wall open meanwhile. */
    fun resend(gift: GiftBean, delay: Boolean) = send(gift, buzId)

    protected fun setShowing(show: Boolean) {
        wallView.removeCallbacks(hide)
        if (show) wallView.postDelayed(hide, hideAfterMs.toLong())
        if ((wallView.visibility == View.VISIBLE) == show) return
        wallView.visibility = if (show) View.VISIBLE else View.GONE
        onVisibilityChanged(show)
    }
}
