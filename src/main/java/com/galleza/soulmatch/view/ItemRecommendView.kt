/*
 * Inflates the item layout into itself once. Each setter fills one part and looks its view up by
 * id on every call, so callers can set the parts in any order.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.util.loadAvatar
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/** One recommended user of the discover list: avatar, nick, online mark, age and place, and a sign. */
class ItemRecommendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_item_recommend, this)
    }

    /** 0 female, 1 male: the colour of the nick. */
    fun setGender(gender: Int) {
        // Any value other than 1, not only 0, gets the female colour.
        findViewById<TextView>(R.id.recommendNick).setTextColor(context.getColor(if (gender == 1) R.color.recommend_male else R.color.recommend_female))
    }

    fun setAvatar(portrait: String, gender: Int) {
        findViewById<SafetySimpleDraweeView>(R.id.recommendAvatar).loadAvatar(portrait, gender)
    }

    fun setNick(nick: String) {
        findViewById<TextView>(R.id.recommendNick).text = nick
    }

    fun setOnlineStatus(isOnline: Boolean) {
        findViewById<View>(R.id.recommendOnline).visibility = if (isOnline) View.VISIBLE else View.GONE
    }

    fun setUserInfo(age: Int, location: String) {
        // Joins only the parts that are present. Age 25 with location "Shanghai" gives "25岁 ·
        // Shanghai"; age 0 gives just the location; an age of 0 with no location leaves the line
        // empty.
        findViewById<TextView>(R.id.recommendInfo).text = listOf(if (age > 0) "${age}岁" else "", location)
            .filter { it.isNotEmpty() }.joinToString(" · ")
    }

    fun setSign(sign: String) {
        findViewById<TextView>(R.id.recommendSign).apply {
            text = sign
            // An empty sign hides the line, so it takes no space.
            visibility = if (sign.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
