package core.app.gift

import com.galleza.soulmatch.bean.GiftBean
import shared.app.core.gift.GiftDialogDecor

/**
 * A send-one-gift dialog known by its title alone: the content is [buildTitle], the button [title], and the count
 * is picked freely.
 */
interface GiftTitleProvider : GiftDialogDecor {
    fun buildTitle(bean: GiftBean): CharSequence

    fun title(): String

    override fun isNumSelectable(): Boolean = true

    override fun showTotalNum(): Boolean = false

    override fun getContentText(gift: GiftBean): CharSequence = buildTitle(gift)

    override fun getConfirmText(): CharSequence = title()

    override fun adjustNum(num: Int): Int = num.coerceAtLeast(1)
}
