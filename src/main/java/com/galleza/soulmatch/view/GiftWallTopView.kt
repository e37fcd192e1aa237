/*
 * Keeps the chosen receivers, dropping duplicate ids, and shows them as one line of nicks, or as a
 * prompt when none are chosen.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.quavatro.ingkee.common.plugin.model.UserModel

/** The top of the group-chat gift wall: who the gifts go to. */
class GiftWallTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val selectUsers = ArrayList<UserModel>()
    private val names = TextView(context)

    init {
        addView(names)
        setSelectUsers(emptyList())
    }

    /**
     * Returns a copy, so callers can't change the list held here.
     */
    fun getSelectUsers(): List<UserModel> = selectUsers.toList()

    fun setSelectUsers(users: List<UserModel>) {
        selectUsers.clear()
        // distinctBy keeps the first user of each id and keeps the order.
        selectUsers += users.distinctBy { it.id }
        names.text = if (selectUsers.isEmpty()) "选择收礼人" else "送给 " + selectUsers.joinToString("、") { it.nick }
    }
}
