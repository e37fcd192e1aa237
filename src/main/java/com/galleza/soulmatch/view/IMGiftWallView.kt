package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.galleza.soulmatch.bean.GiftBean
import com.galleza.soulmatch.presenter.PGiftWall

/**
 * The gift wall: a row of the gifts on offer (name and price); tapping one sends it through the [PGiftWall]
 * it is bound to, tagged with the business id of the screen it is on.
 */
class IMGiftWallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var giftWall: PGiftWall? = null
    private var buzId = 0
    private val row = LinearLayout(context)

    init {
        orientation = VERTICAL
        addView(HorizontalScrollView(context).apply { addView(row) })
    }

    fun setPGiftWall(wall: PGiftWall?) {
        giftWall = wall
    }

    /** Where the gifts are sent from (8 video match, 9 call, 10 video date...). */
    fun setBuzId(id: Int) {
        buzId = id
    }

    fun setGifts(gifts: List<GiftBean>) {
        row.removeAllViews()
        gifts.forEach { gift ->
            row.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setPadding(24, 16, 24, 16)
                text = "${gift.name}\n${gift.gold}金币"
                setOnClickListener { giftWall?.send(gift, buzId) }
            })
        }
    }
}
