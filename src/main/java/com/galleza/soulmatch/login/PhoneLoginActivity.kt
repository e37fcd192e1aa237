package com.galleza.soulmatch.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.UserManager
import com.galleza.common.util.ViewClickUtils
import com.galleza.deep.R
import com.galleza.soulmatch.RouterComponent
import com.galleza.soulmatch.base.BaseActivity
import com.quavatro.tenon.login.account.model.UserInfoCtrl
import com.quavatro.tenon.login.model.PhoneLoginCtrl
import androidx.lifecycle.Observer
import platform.framework.base.network.callback.ResultCallback
import request.RequestHandle

/**
 * The login step of the launch checks: a phone number and the code sent to it log the user in (PhoneLoginCtrl), the
 * account's info is stored as the signed-in user (UserInfoCtrl, UserManager), and the launch goes on to the uri this
 * step was opened with. Opened with [EXTRA_BIND] it binds the number to the signed-in account instead.
 */
class PhoneLoginActivity : BaseActivity() {

    private val bind by lazy { intent.getBooleanExtra(EXTRA_BIND, false) }

    /** Names the code last sent, for the login or binding that checks it. */
    private var requestId: String? = null

    /** The requests under way, dropped when the page goes. */
    private val requests = ArrayList<RequestHandle<*>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
        if (bind) {
            findViewById<TextView>(R.id.phoneLoginTitle).setText(R.string.phone_bind_title)
            findViewById<Button>(R.id.phoneLoginSubmit).setText(R.string.phone_bind_submit)
        }
        findViewById<Button>(R.id.phoneLoginSendCode).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            requests += PhoneLoginCtrl.requestPhoneCode(callback { response ->
                requestId = response.getResult()?.request_id
                ToastUtils.show(getString(R.string.phone_login_code_sent))
            }, phone(), REGION, "", if (bind) "bind" else "login")
        }
        findViewById<Button>(R.id.phoneLoginSubmit).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            val code = findViewById<EditText>(R.id.phoneLoginCode).text.toString().trim()
            requests += if (bind) {
                PhoneLoginCtrl.bindPhone(callback {
                    ToastUtils.show(getString(R.string.phone_bind_success))
                    finish()
                }, requestId, phone(), code, "")
            } else {
                PhoneLoginCtrl.phoneLogin(callback { loadUser(it.getResult()?.uid ?: 0) }, requestId, phone(), code, "", 0)
            }
        }
    }

    private fun phone(): String = findViewById<EditText>(R.id.phoneLoginPhone).text.toString().trim()

    /** Fetches the logged-in account [uid] and stores it as the signed-in user, then goes on. */
    private fun loadUser(uid: Int) {
        requests += UserInfoCtrl.getUserInfo(callback { response ->
            val user = response.getResult()?.user ?: return@callback showFailure("")
            UserManager.ins().saveUser(user)
            RouterComponent.navigate(this, (intent.data ?: RouterComponent.defaultTarget(this)).toString(), true)
                .observe(this, Observer<Boolean> { if (it == true) finish() })
        }, uid)
    }

    private fun <T> callback(success: (T) -> Unit) = object : ResultCallback<T> {
        override fun onSuccess(response: T) = success(response)

        override fun onFailure(code: Int, message: String) = showFailure(message)
    }

    /** The server's [message], or a general one when it gave none. */
    private fun showFailure(message: String) = ToastUtils.show(message.ifEmpty { getString(R.string.operation_failure) })

    override fun onDestroy() {
        requests.forEach { it.cancel() }
        super.onDestroy()
    }

    companion object {
        const val EXTRA_BIND = "bind"
        private const val REGION = "86"

        /** Opens the login step; after it the launch goes on to [uri] (the router's default when null). */
        fun start(activity: Activity, uri: Uri?) {
            activity.startActivity(Intent(activity, PhoneLoginActivity::class.java).setData(uri))
        }

        /** Opens the step as the binding of a phone number to the signed-in account. */
        fun startBind(context: Context) {
            context.startActivity(Intent(context, PhoneLoginActivity::class.java).putExtra(EXTRA_BIND, true))
        }
    }
}
