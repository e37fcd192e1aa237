/*
 * Shows one gift in a bottom dialog and lets the user confirm sending it, either picking a
 * quantity from a popup or seeing a fixed total, depending on the decor. setupContent inflates the
 * layout and wires the click handlers. It then lets the decor adjust gift.num before the first
 * call to updateSummaryViews, which rebuilds the price, intimacy and count texts from gift.num.
 * The quantity popup writes its choice back into the GiftBean passed in, so the confirm callback
 * receives the picked count. Both click handlers launch main-thread coroutines that are bound to
 * the clicked view.
 */
package com.galleza.soulmatch.view

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.soulmatch.GiftResourceManager
import com.galleza.soulmatch.R
import com.galleza.soulmatch.bean.GiftBean
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.CoroutineViewBinder
import shared.app.core.gift.GiftDialogDecor
import com.galleza.common.util.ViewClickUtils

class SendGiftDialog(
    fragmentActivity: FragmentActivity,
    private val gift: GiftBean,
    private val decor: GiftDialogDecor,
    private val onGiftSent: ((GiftBean) -> Unit)?
) : BottomBaseDialog(fragmentActivity) {

    /**
     * The open quantity popup; its dismiss listener nulls it, so dismiss() only closes a popup
     * that is still showing.
     */
    private var popupWindow: GiftNumSelectPopupWindow? = null

    @SuppressLint("SetTextI18n")
    private fun updateSummaryViews() {
        val priceText = parent.findViewById<TextView>(R.id.giftPriceText)
        // Selectable lucky gifts are priced by luckyGold with no coin suffix; all others by gold,
        // e.g. num 3 and gold 10 give "30金币".
        if (gift.isFromLuckyGift && decor.isNumSelectable()) {
            priceText.text = "${gift.num * gift.luckyGold}"
        } else {
            priceText.text = "${gift.num * gift.gold}金币"
        }
        val intimacyText = parent.findViewById<TextView>(R.id.giftIntimacyText)
        // The intimacy total is formatted to one decimal place.
        val value = String.format("%.1f", gift.num * gift.intimacyValue)
        intimacyText.text = "（亲密度+${value}℃）"
        // The intimacy text is filled in but always hidden.
        intimacyText.visibility = View.GONE
        val countText = parent.findViewById<TextView>(R.id.giftNum)
        // This "x<num>" format is what the quantity click handler parses back when it opens the
        // popup.
        countText.text = "x${gift.num}"
    }

    override fun dismiss() {
        super.dismiss()
        // Closes any open quantity popup along with the dialog.
        popupWindow?.dismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun setupContent(parent: FrameLayout) {
        View.inflate(context, com.galleza.deep.R.layout.dialog_send_gift, parent)
        parent.findViewById<SafetySimpleDraweeView>(R.id.giftImg).setImageURI(
            if (gift.giftResId > 0) {
                GiftResourceManager.getGiftImageUrl(gift.giftResId)
            } else {
                gift.image
            }
        )

        if (decor.isNumSelectable()) {
            parent.findViewById<LinearLayout>(R.id.giftNumSelectLayout).setOnClickListener { view ->
                if (ViewClickUtils.isFastDoubleClick(view)) return@setOnClickListener
                val job = GlobalScope.launch(Dispatchers.Main) {
                    // giftNum shows "x<num>"; fall back to 1 if it can't be parsed
                    var num = 1
                    try {
                        val text = parent.findViewById<TextView>(R.id.giftNum).text
                        // Drops the leading "x", e.g. "x12" becomes 12; an empty or non-numeric
                        // text throws, and num stays 1.
                        num = text.subSequence(1, text.length).toString().toInt()
                    } catch (e: IndexOutOfBoundsException) {
                    } catch (e: NumberFormatException) {
                    }
                    // The maximum is the number affordable at gift.gold each, with gold clamped to
                    // at least 1 to avoid division by zero; a balance of 95 at gold 10 gives 9.
                    val maxNum = GiftResourceManager.getCoinBalance() / gift.gold.coerceAtLeast(1)
                    popupWindow = GiftNumSelectPopupWindow(view.context, parent, gift.isFromLuckyGift).also { window ->
                        window.setOnDismissListener { popupWindow = null }
                        window.initNum(num, maxNum)
                        // Each selection overwrites gift.num and refreshes the summary texts
                        // immediately.
                        window.setOnNumSelectedListener { selectedNum ->
                            gift.num = selectedNum
                            updateSummaryViews()
                        }
                    }
                    popupWindow?.show(parent.findViewById<LinearLayout>(R.id.giftNumSelectLayout))
                }
                // Ties the coroutine job to the clicked view through CoroutineViewBinder.
                CoroutineViewBinder.bind(job, view)
            }
        } else {
            // Without selection, the total label appears only when the decor asks for it. The
            // selector then stays INVISIBLE to keep its space, or is GONE otherwise.
            parent.findViewById<TextView>(R.id.giftTotalNum).visibility = if (decor.showTotalNum()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            parent.findViewById<TextView>(R.id.giftTotalNum).text = "共${gift.num}个"
            parent.findViewById<LinearLayout>(R.id.giftNumSelectLayout).visibility = if (decor.showTotalNum()) {
                View.INVISIBLE
            } else {
                View.GONE
            }
        }
        parent.findViewById<TextView>(R.id.giftContent).text = decor.getContentText(gift)
        parent.findViewById<TextView>(R.id.giftConfirm).let { view ->
            view.text = decor.getConfirmText()
            view.setOnClickListener {
                if (ViewClickUtils.isFastDoubleClick(it)) return@setOnClickListener
                val job = GlobalScope.launch(Dispatchers.Main) {
                    // The callback runs before the dialog closes and receives the gift with its
                    // current num.
                    onGiftSent?.invoke(gift)
                    dismiss()
                }
                CoroutineViewBinder.bind(job, it)
            }
        }
        // This runs after the listeners are wired and before the first refresh, so the initial
        // texts already show the adjusted count.
        gift.num = decor.adjustNum(gift.num)
        updateSummaryViews()
    }

    override fun isTransparentBar(): Boolean = true

    override fun getGravity(): Int {
        return Gravity.CENTER_HORIZONTAL
    }

    override fun createShowAnimation(): Animation {
        // Both show and hide use the same no_anim resource.
        return AnimationUtils.loadAnimation(context, com.galleza.deep.R.anim.no_anim)
    }

    override fun createHideAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, com.galleza.deep.R.anim.no_anim)
    }

    override fun shouldUseOverlayWindow(): Boolean = false

}
