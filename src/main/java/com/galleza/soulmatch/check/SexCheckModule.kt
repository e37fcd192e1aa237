package com.galleza.soulmatch.check

import android.app.Activity
import android.net.Uri
import app.feature.common.check.CheckModule
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.ChooseSexActivity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import androidx.lifecycle.MutableLiveData

/**
 * A logged-in user whose gender is neither female (0) nor male (1) chooses one first. The gender is read from the
 * user store's copy of the signed-in user (UserManager's account until the store holds one), which is where
 * ChooseSexActivity writes the choice.
 */
class SexCheckModule : CheckModule() {
    override fun doCheck(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?) {
        val user = if (UserManager.ins().isLogin) UserModelRepositoryGlue.repository().currentUser() else null
        if (user == null || user.gender == 0 || user.gender == 1) {
            nextFlag.postValue(false)
            return
        }
        ChooseSexActivity.Launcher(activity, uri).start()
        nextFlag.postValue(true)
    }
}
