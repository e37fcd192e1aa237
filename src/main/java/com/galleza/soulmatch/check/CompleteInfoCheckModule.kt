/*
 * Decides whether the user must fill in their profile, launching CompleteInfoActivity and posting
 * true if so, and posting false otherwise. A logged-in user not yet recorded in this module's
 * preference store is sent to the screen at once. Everyone else is checked by a status request. A
 * failed or throwing request falls back to the locally loaded user model, judged by
 * isProfileComplete.
 */
package com.galleza.soulmatch.check

import android.app.Activity
import android.net.Uri
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2
import app.feature.common.api.UserApi
import app.feature.common.check.CheckModule
import app.feature.common.prefs.PrefStore
import app.feature.common.repository.live.observe.UserModelLoader
import com.cynorex.network.ApiErrorType
import com.galleza.soulmatch.CompleteInfoActivity
import com.galleza.soulmatch.http.ApiUserInfoStatusBean
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.cynorex.network.RetrofitManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Description: 完善用户信息 检查模块
 */
class CompleteInfoCheckModule : CheckModule() {

    override fun doCheck(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?) {
        val prefStore = PrefStore("CompleteInfoCheckModule")
        val manager = UserManager.ins()

        // The stored id defaults to -1. For user 42, the first run finds -1 ≠ 42, stores 42 and
        // launches the screen; later runs find 42 and take the network path. A user who is not
        // logged in always takes the network path.
        if (manager.isLogin && prefStore.get("userId", -1) != manager.userId) {
            Logger2.log("CompleteInfoCheckModule First in")
            prefStore.put("userId", false, manager.userId)
            CompleteInfoActivity.CompleteInfoLauncher(activity, uri).launch()
            nextFlag.postValue(true)
            return
        }else{
            checkCompleteNet(activity, nextFlag, uri)
        }
    }

    private fun checkCompleteNet(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?){
        RetrofitManager.requestService<UserApi, ApiUserInfoStatusBean, ApiErrorType>(UserApi::class.java, {
            it.status()
        }, {
            // A missing body or a null requiredComplete counts as true, so the check passes; only
            // an explicit false launches the screen.
            if (it.data?.requiredComplete ?: true) {
                Logger2.log("CompleteInfoCheckModule isComplete true")
                nextFlag.postValue(false)
            } else {
                Logger2.log("CompleteInfoCheckModule isComplete false")
                CompleteInfoActivity.CompleteInfoLauncher(activity, uri).launch()
                nextFlag.postValue(true)
            }
        }, {
            // An error reply and a thrown exception both fall back to the local check.
            checkCompleteLocal(activity, nextFlag, uri)
        }, exception = {
            checkCompleteLocal(activity, nextFlag, uri)
        }, errorClass = ApiErrorType::class.java)
    }

    private fun checkCompleteLocal(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?){
        (activity as? LifecycleOwner)?.let { host ->
            UserModelLoader.load(UserModelRepositoryGlue.forUser(UserManager.ins().userId), host, object : Observer<UserModelWrapper> {
                override fun onChanged(result: UserModelWrapper?) {
                    // A null result, or an activity that is not a LifecycleOwner, leaves nextFlag uncalled.
                    result?.let {
                        if (isProfileComplete(it.user)) {
                            Logger2.log("CompleteInfoCheckModule isComplete true from local")
                            nextFlag.postValue(false)
                        } else {
                            Logger2.log("CompleteInfoCheckModule isComplete false from local")
                            CompleteInfoActivity.CompleteInfoLauncher(activity, uri).launch()
                            nextFlag.postValue(true)
                        }
                    }
                }

            })
        }
    }

    /**
     * Gender 0 needs portrait, nick, birth, height, job and description all non-blank and an age
     * other than 0. Gender 1 needs only a non-blank birth. Any other gender counts as incomplete
     * and leads to the screen. The fields are force-unwrapped, so a null one throws instead of
     * returning false.
     */
    private fun isProfileComplete(remoteData: UserModelEntity): Boolean{
        return if (remoteData.gender!!.toInt() == 0) {
            !(remoteData.portrait!!.isBlank() || remoteData.nick!!.isBlank() || remoteData.birth!!.isBlank() || 
                    remoteData.age == 0 || remoteData.height!!.isBlank() || remoteData.job!!.isBlank() || remoteData.description!!.isBlank())
        } else if (remoteData.gender!!.toInt() == 1) {
            !remoteData.birth!!.isBlank()
        } else {
            false
        }
    }
}
