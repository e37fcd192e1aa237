/*
 * Handles the result of an avatar upload. A failed upload shows a toast and restores the stored
 * avatarUrl image, and it clears photoReady when gender is 0. A successful upload sends the new
 * URL with the current gender through updateInfo, and stores the URL in avatarUrl only when the
 * response carries data.
 */
package com.galleza.soulmatch

import com.galleza.deep.R
import com.galleza.soulmatch.http.ApiUserUpdateInfoParam
import com.galleza.soulmatch.util.reqViewModelScope
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import shared.app.core.api.UserInfoService as UserService
import lib.app.core.upload.UploadResult
import com.galleza.common.util.ToastUtils

/**
 * Implements the function type, so an instance can be passed wherever a (UploadResult) -> Unit is
 * expected.
 */
class CompleteInfoUploadAvatarCallback(
    private val activity: CompleteInfoActivity
) : (UploadResult) -> Unit {
    override fun invoke(result: UploadResult) {
        //上传头像的callback
        if (!result.isSuccess()) {
            // Falls back to a fixed timeout message when the result gives no error text.
            ToastUtils.show(result.errorMessage() ?: "头像上传超时，请重新上传")
            activity.findViewById<SafetySimpleDraweeView>(com.galleza.soulmatch.R.id.completeInfoPhoto)
                .setImageURI(activity.avatarUrl)
            //上传失败，设回false
            if (activity.gender == 0) {
                activity.photoReady = false
            }
            return
        }
        reqViewModelScope(activity, UserService::class.java, {
            it.updateInfo(ApiUserUpdateInfoParam(avatar = result.url(), gender = activity.gender))
        }, {
            activity.isSaving = true
            if (it.data != null) {
                activity.avatarUrl = result.url()
            }
        }, { error ->
            ToastUtils.show(error.errorMsg
                ?.takeIf { it.isNotBlank() }
                ?: activity.resources.getString(R.string.net_tips))
            // Restores the stored avatar, because avatarUrl is only replaced by a response that
            // carries data.
            activity.findViewById<SafetySimpleDraweeView>(com.galleza.soulmatch.R.id.completeInfoPhoto)
                .setImageURI(activity.avatarUrl)
        }, {
            activity.updateNextButton()
        }, successCheck = { it.errorCode == 0 })
    }
}
