/*
 * Handles the confirm button of a dialog about one message sender: it passes reqViewModelScope a
 * ChatGroupService call that updates that sender's forbidden state in the activity's family with
 * flag 1, then dismisses the dialog.
 */
package com.galleza.soulmatch

import android.content.DialogInterface
import app.chatgroup.api.ChatGroupService
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.family.http.ApiChatGroupForbiddenParams
import com.galleza.soulmatch.util.reqViewModelScope
import com.galleza.common.util.ToastUtils as ToastUtil

class ConfirmForbiddenClickListener(
    private val activity: FamilyGroupChatActivity,
    private val bean: GroupChatBean
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.reqViewModelScope(
            ChatGroupService::class.java,
            report = { it.updateMemberForbidden(ApiChatGroupForbiddenParams(activity.familyId, bean.senderId(), 1)) },
            reqFailHandler = {
                ToastUtil.show(it.message?.takeIf(String::isNotBlank) ?: "禁言失败")
            }
        )
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
        }
    }
}
