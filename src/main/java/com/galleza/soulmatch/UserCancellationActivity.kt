/*
 * Screen where a signed-in user deletes their account. The user must first tick the agreement
 * toggle, which enables the cancel button. That button opens a two-button confirmation dialog, and
 * confirming sends the unregister request while a loading dialog is shown. On a successful result
 * the layout's switcher moves to its next view and the local session is logged out and tracked; on
 * a failed result a toast appears. Both click handlers drop fast repeat taps and run their work in
 * a main-thread coroutine bound to the clicked view.
 */
package com.galleza.soulmatch

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.quavatro.ingkee.base.ui.dialog.InkeDialogTwoButton
import com.galleza.common.ui.dialog.IkLoadingDialog as LoadingDialog
import com.quavatro.ingkee.common.plugin.model.BaseModel
import com.quavatro.ingkee.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.ingkee.network.http.DefaultSubscriber
import com.quavatro.ingkee.network.http.param.ParamEntity
import kotlinx.android.synthetic.main.activity_user_cancellation.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rx.functions.Action1
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.Logger2
import platform.framework.base.network.annotation.ParamAnnotations as HttpApi
import com.cynorex.network.ApiResult
import lib.base.request.RequestHelper as ApiRequest
import lib.common.base.module.track.EventTracker as ServiceHub
import lib.common.base.module.track.EventTracker
import com.galleza.common.util.UserManager
import com.galleza.common.util.DialogUtil
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.ViewClickUtils

class UserCancellationActivity : BaseActivity() {
    /**
     * Request description for the unregister endpoint. It declares no fields of its own, so only
     * the annotation's builder and path shape the call.
     */
    @HttpApi.Request(builder = InkeDefineUrlBuilder::class, url = "App_HOST/user/account/unregister")
    class CancelUserParams : ParamEntity()


    override fun isStatusBarColorTransparent(): Boolean {
        return true
    }

    /**
     * Confirm dismisses the dialog before calling requestCancelAccount. Cancel only dismisses, so
     * the screen stays as it was.
     */
    private fun showCancelConfirmDialog() {
        val dialog = InkeDialogTwoButton(this)
        dialog.setContent("注销账号后将清空账号信息且无法恢复，将不可再重新登录或注册深得我心。")
        dialog.setCancelTextColor(Color.parseColor("#666666"))
        dialog.setConfirmTextColor(Color.parseColor("#FB376D"))
        dialog.setOnBtnClickListener(object : InkeDialogTwoButton.OnBtnClickListener {
            override fun onCancel(p0: InkeDialogTwoButton?) {
                DialogUtil.dismiss(p0)
            }

            override fun onConfirm(p0: InkeDialogTwoButton?) {
                DialogUtil.dismiss(p0)
                requestCancelAccount()
            }
        })
        DialogUtil.show(dialog)
    }

    /**
     * The loading dialog is closed inside doOnNext before the success check, so it goes away for
     * both a success and a failure result.
     */
    private fun requestCancelAccount() {
        val dialog = LoadingDialog(this)
        DialogUtil.show(dialog)
        val request = ApiRequest.request(CancelUserParams(),
                ApiResult(BaseModel::class.java), null, 0.toByte())
        request.doOnNext(Action1<ApiResult<BaseModel>> {
            DialogUtil.dismiss(dialog)
            if (it.isSuccess) {
                // Advances the layout's switcher to its next child before logout, so the page
                // shows the following view once the account is gone.
                switcher.showNext()
                logout()
            } else {
                ToastUtils.show("注销账号失败")
            }
        }).subscribe(DefaultSubscriber("cancellation error."))
    }

    /**
     * Clears the session through UserManager, writes a debug log line and reports a CLICK_LOGOUT
     * event with this activity as context.
     */
    private fun logout() {
        UserManager.getInstance().logout()
        Logger2.d(buildLogMessage("new LogOutEvent(true)"))
        ServiceHub.get(EventTracker::class.java).track(this, "CLICK_LOGOUT")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_cancellation)
        // Width 0 and the status bar's height: the spacer only reserves vertical room, keeping
        // content below the transparent status bar.
        statusBarSpace.layoutParams =
                LinearLayout.LayoutParams(0, StatusBarUtil.getStatusBarHeight(this))
        titleBar.setLeftClick {
            finish()
        }
        agreement.setOnClickListener { v ->
            // ignore repeated clicks
            if (ViewClickUtils.isFastDoubleClick(v)) {
                return@setOnClickListener
            }

            // Toggles the agreement state and copies it onto the cancel button. The first tap
            // selects and enables it, and the next tap deselects and disables it.
            val job = GlobalScope.launch(Dispatchers.Main) {
                agreement.isSelected = !agreement.isSelected
                cancellation.isEnabled = agreement.isSelected
            }
            // tie the job to the clicked view
            CoroutineViewBinder.bind(job, v)
        }
        cancellation.setOnClickListener { v ->
            if (ViewClickUtils.isFastDoubleClick(v)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                showCancelConfirmDialog()
            }
            CoroutineViewBinder.bind(job, v)
        }
    }

    /**
     * Starts the screen from the given context without any extras.
     */
    class Builder(private val context: Context) {
        fun start() {
            val intent = Intent(context, UserCancellationActivity::class.java)
            context.startActivity(intent)
        }
    }
}
