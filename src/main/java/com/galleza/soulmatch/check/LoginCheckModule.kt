package com.galleza.soulmatch.check

import android.app.Activity
import android.net.Uri
import app.feature.common.check.CheckModule
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.login.PhoneLoginActivity
import androidx.lifecycle.MutableLiveData

/** With nobody logged in, opens the phone login, which takes the link on once the user is in. */
class LoginCheckModule : CheckModule() {
    override fun doCheck(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?) {
        if (UserManager.ins().isLogin) {
            nextFlag.postValue(false)
            return
        }
        PhoneLoginActivity.start(activity, uri)
        nextFlag.postValue(true)
    }
}
