/*
 * Builds the list in two sections, one per gender request. Each section is filled when its own
 * request for the chat's online users returns, and the current user is left out. Choices live in a
 * map keyed by user id, which starts from selectUsers. Tapping a name toggles it, and confirm
 * passes the map's values in insertion order.
 */
package com.galleza.soulmatch.view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.cynorex.network.RetrofitManager
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.R
import com.galleza.soulmatch.http.ApiChatGroupOnlineUsersParam
import com.quavatro.ingkee.common.plugin.model.UserModel
import common.app.core.api.GroupChatService

/**
 * Picks who gifts go to among the users online in group chat [liveId] (women, then men), starting from
 * [selectUsers]; the confirm button hands the choice to [callback]. [from] 1 is the family chat.
 */
class SelectGiftReceiverDialog(
    activity: FragmentActivity,
    private val liveId: Int,
    val from: Int,
    private val callback: (List<UserModel>) -> Unit
) : BottomBaseDialog(activity) {

    /**
     * Read only when setupContent runs; later changes don't affect a list already built.
     */
    var selectUsers: List<UserModel> = emptyList()

    override fun setupContent(container: FrameLayout) {
        View.inflate(context, com.galleza.deep.R.layout.dialog_select_gift_receiver, container)
        // The LinkedHashMap keeps the starting users first, and duplicate ids collapse to one
        // entry.
        val chosen = LinkedHashMap(selectUsers.associateBy { it.id })
        val list = container.findViewById<LinearLayout>(R.id.giftReceiverList)
        listOf(0, 1).forEach { gender ->
            val section = LinearLayout(context).apply { orientation = list.orientation }
            list.addView(section)
            RetrofitManager.request(GroupChatService::class.java, { getOnlineUsers(ApiChatGroupOnlineUsersParam(liveId, 0L, gender)) },
                success = { result ->
                    result.data?.list.orEmpty().map { it.user }.filter { it.id != UserManager.ins().uid }.forEach { user ->
                        section.addView(TextView(context).apply {
                            setPadding(32, 24, 32, 24)
                            val mark = { text = (if (user.id in chosen) "✓ " else "") + user.nick }
                            mark()
                            setOnClickListener {
                                // remove returns null when the user wasn't chosen, so one tap
                                // selects a user and the next tap deselects them.
                                if (chosen.remove(user.id) == null) chosen[user.id] = user
                                mark()
                            }
                        })
                    }
                }, scope = lifecycleScope)
        }
        container.findViewById<TextView>(R.id.giftReceiverConfirm).setOnClickListener {
            callback(chosen.values.toList())
            dismiss()
        }
    }
}
