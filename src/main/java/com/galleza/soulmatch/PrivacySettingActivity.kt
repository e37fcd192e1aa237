/*
 * Shows four on/off settings (privacy, gift, level, effect) and keeps each in step with the server
 * through UserStatusApi. When the screen is created, each setting's current status is requested,
 * and its ImageView is marked selected when the returned hide value is 1. A click flips the local
 * flag and the view's selected state first, then sends the new value as 1 or 0. The exCall
 * callback given to reqViewModelScope flips both back. The four Boolean fields are the local copy
 * of each setting: the load, click and exCall code write them, and the request builders read them.
 */
package com.galleza.soulmatch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.http.ApiSetUserStatusParam
import com.galleza.soulmatch.util.reqViewModelScope
import com.galleza.common.util.bindToView
import module.feature.core.api.UserStatusApi
import com.cynorex.network.ApiErrorType
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PrivacySettingActivity : BaseActivity() {

    companion object {

        /**
         * Takes any Activity as the context for the launch Intent, so callers need no reference to
         * this class beyond this method.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PrivacySettingActivity::class.java))
        }
    }

    /**
     * True means the setting is hidden (server value 1). These stay false until the load request
     * returns data, so an early click sends 1 and flips from false.
     */
    private var privacyHidden = false
    private var giftHidden = false
    private var levelHidden = false
    private var effectHidden = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes from com.galleza.deep.R, while the view ids below come from this
        // package's R.
        setContentView(com.galleza.deep.R.layout.activity_privacy_setting)
        val statusBarSpace = findViewById<Space>(R.id.statusBarSpace)
        // Width 0 with a height equal to the status bar pushes the content below it; the
        // LayoutParams type assumes the Space sits inside a LinearLayout.
        statusBarSpace.setLayoutParams(LinearLayout.LayoutParams(0, StatusBarUtil.getStatusBarHeight(this)))

        // If getData() is null, the flag and the button keep their defaults. Any hide value other
        // than 1, for example 0 or 2, maps to false.
        this.reqViewModelScope(UserStatusApi::class.java, {
            it.getPrivacyStatus()
        }, {
            it.getData()?.let {
                privacyHidden = it.hide == 1
                findViewById<ImageView>(R.id.btn_privacy).setSelected(privacyHidden)
            }
        }, errorType = ApiErrorType::class.java)

        // A fast double click is dropped before any state changes, so one tap gives exactly one
        // toggle and one request. The launched Job is passed to bindToView with the clicked view.
        findViewById<ImageView>(R.id.btn_privacy).setOnClickListener({ view ->
            if (ViewClickUtils.isFastDoubleClick(view)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // 先切换界面状态
                privacyHidden = !privacyHidden
                findViewById<ImageView>(R.id.btn_privacy).setSelected(privacyHidden)

                // 同步隐私设置到服务器
                this@PrivacySettingActivity.reqViewModelScope(UserStatusApi::class.java, {
                    // The flag has already been flipped at this point, so the value sent is the
                    // new state. Example: the flag was false, a tap makes it true, and 1 is sent.
                    it.setPrivacyStatus(ApiSetUserStatusParam(if (privacyHidden) 1 else 0))
                }, exCall = {
                    // 还原界面
                    privacyHidden = !privacyHidden
                    findViewById<ImageView>(R.id.btn_privacy).setSelected(privacyHidden)
                }, errorType = ApiErrorType::class.java)
            }.bindToView(view)
        })


        // The gift setting uses the same load pattern as privacy, with its own flag and button.
        this.reqViewModelScope(UserStatusApi::class.java, {
            it.getGiftStatus()
        }, {
            it.getData()?.let {
                giftHidden = it.hide == 1
                findViewById<ImageView>(R.id.btn_gift).setSelected(giftHidden)
            }
        }, errorType = ApiErrorType::class.java)

        // The same optimistic toggle and exCall rollback as the privacy button, but for giftHidden
        // and setGiftStatus.
        findViewById<ImageView>(R.id.btn_gift).setOnClickListener({ view ->
            if (ViewClickUtils.isFastDoubleClick(view)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // 先切换界面状态
                giftHidden = !giftHidden
                findViewById<ImageView>(R.id.btn_gift).setSelected(giftHidden)

                // 同步隐私设置到服务器
                this@PrivacySettingActivity.reqViewModelScope(UserStatusApi::class.java, {
                    it.setGiftStatus(ApiSetUserStatusParam(if (giftHidden) 1 else 0))
                }, exCall = {
                    // 还原界面
                    giftHidden = !giftHidden
                    findViewById<ImageView>(R.id.btn_gift).setSelected(giftHidden)
                }, errorType = ApiErrorType::class.java)
            }.bindToView(view)
        })

        // The level setting loads the same way, driving levelHidden and btn_level.
        this.reqViewModelScope(UserStatusApi::class.java, {
            it.getLevelStatus()
        }, {
            it.getData()?.let {
                levelHidden = it.hide == 1
                findViewById<ImageView>(R.id.btn_level).setSelected(levelHidden)
            }
        }, errorType = ApiErrorType::class.java)

        // The same toggle-then-send flow, applied to levelHidden through setLevelStatus.
        findViewById<ImageView>(R.id.btn_level).setOnClickListener({ view ->
            if (ViewClickUtils.isFastDoubleClick(view)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // 先切换界面状态
                levelHidden = !levelHidden
                findViewById<ImageView>(R.id.btn_level).setSelected(levelHidden)

                // 同步隐私设置到服务器
                this@PrivacySettingActivity.reqViewModelScope(UserStatusApi::class.java, {
                    it.setLevelStatus(ApiSetUserStatusParam(if (levelHidden) 1 else 0))
                }, exCall = {
                    // 还原界面
                    levelHidden = !levelHidden
                    findViewById<ImageView>(R.id.btn_level).setSelected(levelHidden)
                }, errorType = ApiErrorType::class.java)
            }.bindToView(view)
        })

        // The effect setting loads the same way, driving effectHidden and btn_effect.
        this.reqViewModelScope(UserStatusApi::class.java, {
            it.getEffectStatus()
        }, {
            it.getData()?.let {
                effectHidden = it.hide == 1
                findViewById<ImageView>(R.id.btn_effect).setSelected(effectHidden)
            }
        }, errorType = ApiErrorType::class.java)

        // The same toggle-then-send flow, applied to effectHidden through setEffectStatus.
        findViewById<ImageView>(R.id.btn_effect).setOnClickListener({ view ->
            if (ViewClickUtils.isFastDoubleClick(view)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // 先切换界面状态
                effectHidden = !effectHidden
                findViewById<ImageView>(R.id.btn_effect).setSelected(effectHidden)

                // 同步隐私设置到服务器
                this@PrivacySettingActivity.reqViewModelScope(UserStatusApi::class.java, {
                    it.setEffectStatus(ApiSetUserStatusParam(if (effectHidden) 1 else 0))
                }, exCall = {
                    // 还原界面
                    effectHidden = !effectHidden
                    findViewById<ImageView>(R.id.btn_effect).setSelected(effectHidden)
                }, errorType = ApiErrorType::class.java)
            }.bindToView(view)
        })

        // The title bar's left action closes this screen without sending any further requests.
        findViewById<UserSettingBar>(R.id.view_privacy_titlebar).setLeftClick { finish() }
    }
}
