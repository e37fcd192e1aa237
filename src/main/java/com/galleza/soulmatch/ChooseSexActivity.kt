/*
 * Lets the user pick a gender and then sends it to the server before moving on. Taps on the two
 * options store 0 or 1 in the gender field and swap the images. The next button submits only once
 * a gender is set. After a successful update the value is written to the local user store and to
 * the current user, and then the screen routes to the intent's URI. The activity finishes when
 * that navigation reports true.
 */
package com.galleza.soulmatch

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.http.ApiUserUpdateInfoParam
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.track.TrackChooseSexPage
import com.galleza.soulmatch.util.reqViewModelScopeDefaults

import androidx.lifecycle.Observer

import cn.dreamtobe.kpswitch.util.KeyboardUtil

import kotlinx.android.synthetic.main.activity_choose_sex.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import shared.app.core.api.UserInfoService
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ToastUtils

class ChooseSexActivity : BaseActivity() {

    /**
     * Builds an explicit intent for this screen and stores uri as its data, which routeFromIntent
     * reads later; a null uri leaves it to the router's default target.
     */
    class Launcher(private val context: Context, private val uri : Uri?) {
        fun start() {
            val intent = Intent(context, ChooseSexActivity::class.java)
            intent.data = uri
            context.startActivity(intent)
        }
    }

    // -1 until a gender is picked; 0 is female, 1 is male
    private var gender = -1

    /**
     * The -1 sentinel set on the field is the only "unset" value, so any other number counts as
     * chosen.
     */
    private fun hasGender(): Boolean {
        return gender != -1
    }

    /**
     * Enables the next button and raises its alpha to 1, then swaps the images. For 0 the female
     * image gets ic_choose_f and only the female check is shown; 1 mirrors this for male. Any
     * other value still sets the field and enables the button but changes no images.
     */
    private fun selectGender(gender: Int) {
        this.gender = gender
        tvChooseSexNext.isEnabled = true
        tvChooseSexNext.alpha = 1f
        when (gender) {
            0 -> {
                ivFemale.setImageResource(R.drawable.ic_choose_f)
                ivMale.setImageResource(R.drawable.ic_nor_m)
                ivFemaleChoose.visibility = View.VISIBLE
                ivMaleChoose.visibility = View.INVISIBLE
            }
            1 -> {
                ivFemale.setImageResource(R.drawable.ic_nor_f)
                ivMale.setImageResource(R.drawable.ic_choose_m)
                ivFemaleChoose.visibility = View.INVISIBLE
                ivMaleChoose.visibility = View.VISIBLE
            }
        }
    }

    private fun submit() {
        uploadInfo()
    }

    private fun initListener(){
        rlFemale.setOnClickListener {
            // ignore repeated clicks in quick succession
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            // Runs on the main dispatcher because selectGender touches views; the job is bound to
            // the clicked view through CoroutineViewBinder.
            val job = GlobalScope.launch(Dispatchers.Main) {
                selectGender(0)
            }
            CoroutineViewBinder.bind(job, it)
        }
        rlMale.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            val job = GlobalScope.launch(Dispatchers.Main) {
                selectGender(1)
            }
            CoroutineViewBinder.bind(job, it)
        }
        tvChooseSexNext.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            val job = GlobalScope.launch(Dispatchers.Main) {
                // Tapping next before either option is picked does nothing, even though the button
                // may be clicked.
                if (!hasGender()) return@launch
                submit()
            }
            CoroutineViewBinder.bind(job, it)
        }
    }

    // continues to the page given in the intent, or the router's default one
    private fun routeFromIntent() {
        (intent.data ?: RouterComponent.defaultTarget(this)).let {
            // The result of navigate is observed with this activity as the lifecycle owner. Null
            // values are skipped, true finishes this screen, and false keeps it open.
            RouterComponent.navigate(this, it.toString(), true).observe(this, Observer<Boolean> {
                it ?: return@Observer
                if (it) {
                    finish()
                }
            })
        }
    }

    private fun uploadInfo() {
        // The request carries only the gender field.
        val updateParam = ApiUserUpdateInfoParam(gender = gender)
        reqViewModelScopeDefaults(UserInfoService::class.java, {
            updateUserInfo(updateParam)
        }, {
            // The local store is updated with a fresh entity carrying only gender, and the
            // in-memory current user is updated if one exists; routing happens only after both.
            val userModelEntity = UserModelEntity().apply {
                gender = this@ChooseSexActivity.gender
            }
            UserModelRepositoryGlue.repository().localSource().update(userModelEntity)
            UserModelRepositoryGlue.repository().currentUser()?.apply {
                gender = this@ChooseSexActivity.gender
            }
            routeFromIntent()
        }, { userDataBean ->
            if (userDataBean.errorCode == 983) {
                // Error code 983 gets a toast and clears and focuses completeInfoNick with the
                // keyboard shown; every other error code shows a dismiss-only dialog with the
                // server message.
                ToastUtils.show(userDataBean.errorMsg)
                completeInfoNick.setText("")
                completeInfoNick.requestFocus()
                KeyboardUtil.showKeyboard(completeInfoNick)
            } else {
                IkAlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.tip))
                    .setMessage(userDataBean.errorMsg)
                    .setPositiveButton(resources.getString(R.string.known)) { dialog, _ ->
                        dialog.dismiss()
                    }.create()
                    .show()
            }
        }, stateCondition = {
            it.errorCode == 0
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_sex)
        initListener()
        // The page-view event is sent on the IO dispatcher so it stays off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            // tracking failures are ignored
            try {
                TrackChooseSexPage().send()
            } catch (e: Exception) {
            }
            GlobalScope.launch(Dispatchers.Main) {
            }
        }
    }

}
