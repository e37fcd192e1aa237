package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.galleza.soulmatch.R
import com.galleza.soulmatch.http.GiftSendBean
import com.galleza.soulmatch.presenter.GroupChatGiftWallPresenter
import com.quavatro.ingkee.common.plugin.model.UserModel

/**
 * The group chat's gift wall: the chosen receivers ([R.id.giftWallTopView]) over the gifts on offer. Opened by its
 * [presenter]; a tapped gift goes to every chosen receiver, in the chat the screen is (a [core.app.chat.ChatProvider]).
 */
class GroupChatGiftWallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Told of each gift delivered from this wall. */
    var onGiftSent: ((GiftSendBean) -> Unit)? = null

    val presenter: GroupChatGiftWallPresenter

    init {
        orientation = VERTICAL
        View.inflate(context, com.galleza.deep.R.layout.view_group_chat_gift_wall, this)
        presenter = GroupChatGiftWallPresenter(this, findViewById(R.id.giftWallTopView), findViewById(R.id.giftWallGifts))
    }

    fun setUsers(users: List<UserModel>) {
        findViewById<GiftWallTopView>(R.id.giftWallTopView).setSelectUsers(users)
    }

    fun setUser(user: UserModel) = setUsers(listOf(user))
}
