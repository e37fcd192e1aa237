package com.galleza.soulmatch.check

import android.app.Activity
import android.net.Uri
import app.feature.common.check.CheckModule
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.login.PhoneLoginActivity
import e.p.u_2

/** With nobody logged in, opens the phone login, which takes the link on once the user is in. */
class LoginCheckModule : CheckModule() {
    override fun doCheck(activity: Activity, nextFlag: u_2<Boolean>, uri: Uri?) {
        if (UserManager.ins().isLogin) {
            nextFlag.m(false)
            return
        }
        PhoneLoginActivity.start(activity, uri)
        nextFlag.m(true)
    }
}
