/*
 * Shows a bottom dialog that asks whether to remove a user from a family, with a checkbox to also
 * blacklist them. Cancel only dismisses the dialog. Confirm builds an
 * ApiChatGroupFamilyDelMemberParam and calls delFamilyMember on ChatGroupService through
 * reqSupervisorScopeDefaults. It then reports the outcome to onResult and a toast, and closes the
 * dialog in onComplete whether the call succeeded or failed. Both buttons drop rapid repeat taps,
 * and each coroutine they launch is bound to the clicked view's lifecycle.
 */
package com.galleza.soulmatch.family.details

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R
import com.galleza.soulmatch.family.http.ApiChatGroupFamilyDelMemberParam
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.galleza.soulmatch.view.BottomBaseDialog
import app.chatgroup.api.ChatGroupService
import com.galleza.common.util.bindToLifecycle
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * familyId is sent as the chatgroupId of the request. onResult is optional and receives true from
 * onSuccess or false from onError.
 */
class FamilyDelMemberDialog(
    activity: FragmentActivity,
    val familyId: Int,
    val userId: Int,
    private val userNick: String,
    val onResult: ((succeed: Boolean) -> Unit)? = null
) : BottomBaseDialog(activity) {

    override fun setupContent(root: FrameLayout) {
        // The layout is inflated into root first so that the findViewById lookups below, including
        // the checkbox read later in the request callbacks, resolve against it.
        View.inflate(context, R.layout.dialog_delete_family_member, root)
        root.findViewById<TextView>(R.id.familyDeleteMemberContent).text =
            "确定要将${userNick}踢出家族吗？"

        root.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                dismiss()
            }.bindToLifecycle(it)
        }

        root.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // Skipping fast repeat taps keeps a double tap from sending the delete request twice.
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // The checkbox is read again at request time, not when the dialog opens. Checked
                // sends blackList = 1 and the success toast adds "并拉黑". Unchecked sends 0 and the
                // toast says only that the user was removed.
                this@FamilyDelMemberDialog.reqSupervisorScopeDefaults(
                    service = ChatGroupService::class.java,
                    todo = {
                        val blackList =
                            if (root.findViewById<CheckBox>(R.id.cbAddToBlackList).isChecked) 1 else 0
                        val param = ApiChatGroupFamilyDelMemberParam(
                            chatgroupId = familyId,
                            userId = userId,
                            blackList = blackList
                        )
                        it.delFamilyMember(param)
                    },
                    onSuccess = {
                        onResult?.invoke(true)
                        val addBlack = root.findViewById<CheckBox>(R.id.cbAddToBlackList).isChecked
                        ToastUtils.show("${userNick}已被踢出家族${if (addBlack) "并拉黑" else ""}")
                    }, onError = {
                        onResult?.invoke(false)
                        ToastUtils.show(it.errorMessage().run {
                            // A null or blank server message falls back to the fixed failure text,
                            // so the toast is never empty.
                            if (isNullOrBlank()) {
                                "踢出操作失败"
                            } else this
                        })
                    },
                    onComplete = {
                        dismiss()
                    }
                )
            }.bindToLifecycle(it)
        }
    }

    override fun createHideAnimation(): Animation {
        return AnimationUtils.loadAnimation(hostActivity, R.anim.fragment_fade_exit)
    }

    override fun createShowAnimation(): Animation {
        return AnimationUtils.loadAnimation(hostActivity, R.anim.fragment_fade_enter)
    }

    override fun isTransparentBar(): Boolean = true

    override fun getGravity(): Int = 1

    /**
     * Touches outside are ignored, so only Cancel or the end of the request closes the dialog.
     */
    override fun isTouchOutsideDismissible(): Boolean = false
}
