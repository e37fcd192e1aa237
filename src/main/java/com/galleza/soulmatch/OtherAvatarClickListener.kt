/*
 * Handles taps on the bottom sheet shown for another member's chat avatar in
 * FamilyGroupChatActivity. Item positions 0 to 5 map to gift wall, mention, message list,
 * forbidden state, profile and removal actions for the message sender. The muted flag given at
 * construction decides whether position 3 sends the update at once or asks for confirmation first.
 * Every tap, including an unknown position, ends by dismissing the sheet.
 */
package com.galleza.soulmatch

import android.content.DialogInterface
import app.chatgroup.api.ChatGroupService
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.family.details.FamilyDelMemberDialog
import com.galleza.soulmatch.family.http.ApiChatGroupForbiddenParams
import com.galleza.soulmatch.util.reqViewModelScope
import com.galleza.soulmatch.view.GroupChatGiftWallView
import com.galleza.common.util.ToastUtils as ToastUtil
import com.galleza.common.util.Logger2

class OtherAvatarClickListener(
    private val activity: FamilyGroupChatActivity,
    private val bean: GroupChatBean,
    private val muted: Boolean
) : IkBottomSheetDialog.OnItemClickListener {
    override fun onItemClick(di: DialogInterface?, which: Int) {
        // which is the tapped item's position, so these branches must follow the order in which
        // the sheet lists its items.
        when (which) {
            0 -> {
                // If the gift wall presenter is absent, only the view receives the sender.
                FamilyGroupChatActivity.getGiftWallPresenter(activity)?.refresh(bean.senderId())
                activity.findViewById<GroupChatGiftWallView>(R.id.chatListGiftWallView).setUser(bean.sendUser)
            }
            1 -> {
                Logger2.info("FamilyGroupChatActivity: @ click msgId: ${bean.msgId}".formatLog())
                FamilyGroupChatActivity.insertMention(activity, bean.sendUser)
            }
            2 -> {
                Logger2.info("FamilyGroupChatActivity: messageList click msgId: ${bean.msgId}".formatLog())
                IMMessageListActivity.ActivityLauncher(activity, bean.senderId()).start()
            }
            3 -> {
                // A muted sender is updated at once with flag 0; otherwise only the confirm dialog
                // is shown and no request is sent here.
                if (muted) {
                    activity.reqViewModelScope(
                        ChatGroupService::class.java,
                        report = {
                            it.updateMemberForbidden(ApiChatGroupForbiddenParams(activity.familyId, bean.senderId(), 0))
                        },
                        reqFailHandler = {
                            ToastUtil.show(it.message?.takeIf(String::isNotBlank) ?: "解禁失败")
                        }
                    )
                } else {
                    FamilyGroupChatActivity.showConfirmForbiddenMemberDialog(
                        activity,
                        bean
                    )
                }
            }
            4 -> {
                Logger2.info("FamilyGroupChatActivity: userInfo click msgId: ${bean.msgId}".formatLog())
                UserInfoActivity.Builder(activity, bean.senderId()).start()
            }
            5 -> {
                FamilyDelMemberDialog(
                    activity,
                    activity.familyId,
                    bean.senderId(),
                    bean.sendUser.nick
                ).show()
            }
            else -> Unit
        }
        // The sheet is dismissed after the chosen action has started, and any exception from
        // dismiss is caught.
        try {
            di?.dismiss()
        } catch (e: Exception) {
        }
    }
}
