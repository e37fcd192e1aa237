/*
 * Hosts a multi-step identity-verification page and the builder that decides whether to open it.
 * Builder.start checks the cached user, then asks VerifyApi for the server status, and launches
 * the activity only when the user is not verified and no link alert or one-to-one video link is
 * active. The launch passes the status and, if given, a ResultReceiver wrapping the caller's
 * callback. On create, the status extra is mapped to a stage on UserVerifyModel, and an observer
 * on model.stage swaps in the fragment for that stage. When the activity finishes, onStop reports
 * OK or CANCELED to the receiver.
 */
package com.galleza.soulmatch.user.verify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.widget.LinearLayout
import android.widget.Space
import androidx.lifecycle.Observer

import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.track.TrackAuthPage
import com.galleza.soulmatch.util.getActivityStatusBarHeight
import com.cynorex.network.RetrofitManager
import com.quavatro.ingkee.common.widget.webkit.SoulmatchResultReceiver

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import com.galleza.common.util.ViewModelHelper
import lib.app.core.verify.VerifyApi
import lib.common.base.module.track.EventTracker
import lib.common.base.module.track.event.LogoutEvent
import com.galleza.common.util.UserManager
import com.galleza.common.util.ToastUtils

class UserVerifyActivity : BaseActivity() {

    class Builder(private val context: Context) {
        /**
         * The callback runs at once for a missing or already-verified cached user, after the
         * request for a failure, missing data or server-verified user, or later via onStop once
         * the page closes; when a link alert or video link is busy, neither the page opens nor the
         * callback runs.
         */
        fun start(result: ((Int, Bundle) -> Unit)? = null) {
            val user = UserModelRepositoryGlue.get().entity
            if (user == null) {
                ToastUtils.show("网络异常，请稍后再试")
                result?.invoke(Activity.RESULT_CANCELED, Bundle.EMPTY)
                return
            }
            // A value of 1 means verified; checking the cached entity first skips the network
            // request.
            if (user.authentication == 1) {
                ToastUtils.show("你已经通过真人认证啦！")
                result?.invoke(Activity.RESULT_OK, Bundle.EMPTY)
                return
            }
            RetrofitManager.request(VerifyApi::class.java, {
                fetch(UserManager.ins().uid)
            }, { info ->
                if (info.data == null) {
                    ToastUtils.show("网络异常，请稍后再试")
                    result?.invoke(Activity.RESULT_CANCELED, Bundle.EMPTY)
                } else {
                    // The server value decides the launch status: null becomes 0, and any value
                    // other than 1 is passed on unchanged.
                    if (info.data?.authentication == 1) {
                        ToastUtils.show("你已经通过真人认证啦！")
                        result?.invoke(Activity.RESULT_OK, Bundle.EMPTY)
                    } else if (LinkAlertManager.isIdle() && !VideoLinkOne2OneActivity.isLinking()) {
                        start(context, result, info.data?.authentication ?: 0)
                    }
                }
            }, { info ->
                val message = info.message
                ToastUtils.show(if (message.isNullOrBlank()) "网络异常，请稍后再试" else message)
                result?.invoke(Activity.RESULT_CANCELED, Bundle.EMPTY)
            })
        }

        /**
         * Starts the verification page from the login flow.
         */
        fun start(uri: Uri?, status: Int) {
            // The login flow passes no result receiver, and loginType switches back-press handling
            // to the logout path.
            Intent(context, UserVerifyActivity::class.java).also {
                it.data = uri
                it.putExtra("status", status)
                it.putExtra("loginType", true)
            }.let(context::startActivity)
        }

        private fun start(context: Context, result: ((Int, Bundle) -> Unit)?, status: Int) {
            Intent(context, UserVerifyActivity::class.java).also {
                // The lambda is wrapped in a parcelable receiver so the activity can report back
                // through the Intent extras.
                result?.let { result ->
                    it.putExtra("result", SoulmatchResultReceiver(result))
                }
                it.putExtra("status", status)
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            }.also(context::startActivity)
        }
    }

    var currentFragment: BaseFragment? = null

    /**
     * Read from the intent on each access; a missing extra gives 0, which opens the intro stage.
     */
    private val status: Int
        get() = intent.getIntExtra("status", 0)

    private val resultReceiver: ResultReceiver?
        get() = intent.getParcelableExtra<ResultReceiver>("result")

    private val model: UserVerifyModel by lazy {
        ViewModelHelper.of(this).get(UserVerifyModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_verify)
        val space = findViewById<Space>(com.galleza.soulmatch.R.id.statusBarSpace)
        // A zero-width spacer as tall as the status bar pushes the content below it.
        space.layoutParams = LinearLayout.LayoutParams(0, getActivityStatusBarHeight(this))
        model.isLoginType = intent.getBooleanExtra("loginType", false)
        // Posted to the decor view so the observer and the first stage are set after onCreate
        // returns.
        window.decorView.post { alreadyLoadContentView() }
        // Tracking runs off the main thread, and its exceptions are swallowed so the page opens
        // regardless.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                TrackAuthPage().send()
            } catch (e: Exception) {
                // tracking failures are ignored
            }
            GlobalScope.launch(Dispatchers.Main) {
                // no follow-up work on the main thread
            }
        }
    }

    private fun alreadyLoadContentView() {
        // Stages 1 to 4 map to fragments; any other value returns early and leaves the current
        // fragment in place.
        model.stage.observe(this, Observer {
            it?.let {
                val fragment = when (it) {
                    1 -> {
                        PreUserVerifyFragment()
                    }
                    2 -> {
                        UserVerifyInputFragment()
                    }
                    3 -> {
                        UserVerifyOngoingFragment()
                    }
                    4 -> {
                        UserVerifyFailureFragment()
                    }
                    else -> return@Observer
                }
                supportFragmentManager.beginTransaction().also {
                    // The slide animation is used only when leaving the input fragment, e.g.
                    // moving from stage 2 to stage 3.
                    if (currentFragment is UserVerifyInputFragment) {
                        it.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
                    }
                    it.replace(R.id.user_verify_container, fragment, fragment.javaClass.simpleName)
                }.commit()
                currentFragment = fragment
            }
        })
        // Status 0 opens stage 1, 2 opens stage 3 and 3 opens stage 4; status 1 finishes at once,
        // so onStop then reports RESULT_OK if the cached user is verified; other values set no
        // stage and leave the container empty.
        when (status) {
            0 -> {
                model.stage.value = 1
            }
            1 -> {
                ToastUtils.show("你已经通过真人认证啦！")
                finish()
            }
            2 -> {
                model.stage.value = 3
            }
            3 -> {
                model.stage.value = 4
            }
            else -> {
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The result is reported once, when the page closes: RESULT_OK only if the user is
        // verified by then. Going to the background reports nothing.
        if (isFinishing) {
            val verified = UserModelRepositoryGlue.get().entity?.authentication == 1
            resultReceiver?.send(if (verified) Activity.RESULT_OK else Activity.RESULT_CANCELED, Bundle.EMPTY)
        }
    }

    override fun onBackPressed() {
        // The current fragment handles back first; only when it does not return true does the
        // activity act.
        if (currentFragment?.onBackPressed() != true) {
            // In the login flow, back counts as a logout: it tracks the event and finishes instead
            // of the default back handling.
            if (model.isLoginType) {
                EventTracker.get(LogoutEvent::class.java).track(this, "CLICK_LOGOUT")
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }
}
