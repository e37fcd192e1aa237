package shared.app.core.gift

import com.galleza.soulmatch.bean.GiftBean

/** What a send-one-gift dialog says and lets the user change: its text, its button, and the count. */
interface GiftDialogDecor {
    /** The count can be picked from a list (else the fixed total shows, when [showTotalNum]). */
    fun isNumSelectable(): Boolean

    fun showTotalNum(): Boolean

    fun getContentText(gift: GiftBean): CharSequence

    fun getConfirmText(): CharSequence

    /** The count the dialog opens with, from the gift's own. */
    fun adjustNum(num: Int): Int
}
