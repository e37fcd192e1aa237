package com.galleza.soulmatch

import app.network.api.gift.GiftService
import app.network.api.wallet.WalletService
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.GlobalContext
import com.galleza.soulmatch.bean.GiftBean
import java.io.File

/**
 * The gifts on offer and the coins to pay them with, loaded once before a gift wall opens and kept for the gift
 * screens. Gift files are kept under [resourceDir].
 */
object GiftResourceManager {
    /** The gifts on offer; empty until loaded. */
    var gifts: List<GiftBean> = emptyList()
        private set
    private var coinBalance = 0
    private val listeners = mutableListOf<(List<GiftBean>) -> Unit>()
    private var loading = false

    /** Loads the gift list and the coin balance; [onLoaded] gets the list once it is there. */
    fun preload(onLoaded: ((List<GiftBean>) -> Unit)? = null) {
        RetrofitManager.request(WalletService::class.java, { fetchWalletDetails() },
            success = { coinBalance = it.data?.gold ?: coinBalance })
        if (gifts.isNotEmpty()) {
            onLoaded?.invoke(gifts)
            return
        }
        onLoaded?.let { listeners.add(it) }
        if (loading) return
        loading = true
        RetrofitManager.request(GiftService::class.java, { getGifts() }, success = { gifts = it.data.orEmpty() },
            complete = {
                loading = false
                val waiting = listeners.toList()
                listeners.clear()
                if (gifts.isNotEmpty()) waiting.forEach { it(gifts) }
            })
    }

    fun loadResources() = preload()

    fun resourceDir(): File = File(GlobalContext.getAppContext().cacheDir, "gift").apply { mkdirs() }

    fun getGiftImageUrl(resId: Int): String? = gifts.firstOrNull { it.giftResId == resId }?.image

    /** The picture of the gift a group-chat gift message names by its resource id. */
    fun getGiftUrlByName(resId: Int): String? = getGiftImageUrl(resId)

    fun getCoinBalance(): Int = coinBalance
}
