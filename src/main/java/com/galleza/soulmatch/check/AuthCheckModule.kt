/*
 * Decides whether the current user must pass identity verification before the check chain
 * continues. It reports through nextFlag: false when the user passes, and true when
 * UserVerifyActivity was started. Control runs from the config switch and a male gender check,
 * through a loaded user model, to a network lookup of the verification type. When that request
 * fails or returns no data, it falls back to a locally loaded user. Network results for types 1, 2
 * and others are also posted to the current repository's userData, so observers see the server's
 * state.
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
import com.galleza.soulmatch.AppConfigManager
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.user.verify.UserVerifyActivity
import com.cynorex.network.RetrofitManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Description: 女性实名认证检查
 */
class AuthCheckModule : CheckModule() {

    /**
     * Female real-name check. Male users (gender 1) pass with postValue(false), and so does everyone when
     * the switch is on. Everyone else is routed by their authentication state, from the network
     * first and from local data second.
     */
    override fun doCheck(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?) {
        checkMaleBypass(activity, nextFlag, uri)
    }



    /**
     * Runs the cheap checks first: the config switch, then the gender in the locally stored entity
     * for the current user id, and only then an asynchronous load. Gender 1 from either source
     * passes. Any other value, or a null loaded result, moves on to checkAuthNet.
     */
    fun checkMaleBypass(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?){
        val prefStore = PrefStore("CompleteInfoCheckModule")
        val userManager = UserManager.ins()


        if (AppConfigManager.isSwitchOn()) {
            Logger2.log("AuthCheckModule is pass because JiaBai")
            nextFlag.postValue(false)
            return
        }

        val userRepo = UserModelRepositoryGlue.forUser(userManager.userId)
        val entity: UserModelEntity? = userRepo.localUser()

        if (entity != null && entity.gender.toInt() == 1) {
            Logger2.log("AuthCheckModule is pass because Male")
            nextFlag.postValue(false)
            return
        }else{
            (activity as? LifecycleOwner)?.let {
                UserModelLoader.load(UserModelRepositoryGlue.forUser(userManager.userId), it, object: Observer<UserModelWrapper>{
                    override fun onChanged(result: UserModelWrapper?) {
                        // result 为空时只在这里调用 checkAuthNet，然后直接返回
                        if(result == null) {
                            checkAuthNet(activity, nextFlag, uri)
                            return
                        }

                        if(result?.user?.gender?.toInt() == 1) {
                            Logger2.log("AuthCheckModule is pass because Male from Net")
                            nextFlag.postValue(false)
                        }else{
                            checkAuthNet(activity, nextFlag, uri)
                        }

                    }

                })
            }
        }
    }

    /**
     * Routes on the entity captured at construction, not on the loaded result; the result only has
     * to be non-null for any routing to happen. No entity, or authentication 0, starts
     * verification in mode 0; 1 passes; 2 starts mode 2; any other value starts mode 3, e.g.
     * authentication 7 leads to start(uri, 3). The authentication field is force-unwrapped, so a
     * null value there throws.
     */
    private class LocalVerifyCallback(private val nextFlag: MutableLiveData<Boolean>, private val entity: UserModelEntity?, private val activity: Activity, private val uri: Uri?) : Observer<UserModelWrapper> {

        override fun onChanged(result: UserModelWrapper?) {
            if (result != null) {
                if(AppConfigManager.isSwitchOn()) {
                    Logger2.log("AuthCheckModule is pass because JiaBai")
                    nextFlag.postValue(false)
                }
                if (entity == null) {
                    Logger2.log("AuthCheckModule FeMale to Auth : noUser from Local")
                    UserVerifyActivity.Builder(activity).start(uri, 0)
                    nextFlag.postValue(true)
                } else if (entity.authentication!!.toInt() == 0) {
                    Logger2.log("AuthCheckModule FeMale to Auth : 0 from Local")
                    UserVerifyActivity.Builder(activity).start(uri, 0)
                    nextFlag.postValue(true)
                } else if (entity.authentication!!.toInt() == 1) {
                    Logger2.log("AuthCheckModule FeMale to Auth : 1 from Local")
                    nextFlag.postValue(false)
                } else if (entity.authentication!!.toInt() == 2) {
                    Logger2.log("AuthCheckModule FeMale to Auth : 2 from Local")
                    UserVerifyActivity.Builder(activity).start(uri, 2)
                    nextFlag.postValue(true)
                } else {
                    Logger2.log("AuthCheckModule FeMale to Auth : 3 from Local")
                    UserVerifyActivity.Builder(activity).start(uri, 3)
                    nextFlag.postValue(true)
                }

            }
        }

    }

    /**
     * Fallback for checkAuthNet: reads the current user from the repository at once, then waits
     * for the lifecycle-bound load of the logged-in user before routing through
     * LocalVerifyCallback.
     */
    private fun checkAuthLocal(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?){
        val entity = UserModelRepositoryGlue.current().currentUser()

        (activity as? LifecycleOwner)?.let {
            UserModelLoader.load(UserModelRepositoryGlue.forUser(UserManager.ins().userId), it, LocalVerifyCallback(nextFlag, entity, activity, uri))
        }

    }

    private fun checkAuthNet(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?){
        // Starts as a new entity with only authentication set below. Types 1, 2 and others post it
        // to userData; type 0 posts nothing.
        val entity = UserModelEntity()
        RetrofitManager.requestService(UserApi::class.java, {
            it.getUserInfo(UserManager.ins().userId, 1)
        },{
            // A reply without data is handled the same as a failed request, by the local check.
            if (it.data == null) {
                checkAuthLocal(activity, nextFlag, uri)
                return@requestService
            }

            if (it.data?.type == 0) {
                Logger2.log("AuthCheckModule FeMale to Auth : 0")
                UserVerifyActivity.Builder(activity).start(uri, 0)
                nextFlag.postValue(true)
            } else if (it.data?.type == 1) {
                entity.authentication = 1
                Logger2.log("AuthCheckModule FeMale to Auth : 1")
                UserModelRepositoryGlue.current().userData().postValue(entity)
                nextFlag.postValue(false)
            } else if (it.data?.type == 2) {
                entity.authentication = 2
                Logger2.log("AuthCheckModule FeMale to Auth : 2")
                UserModelRepositoryGlue.current().userData().postValue(entity)
                UserVerifyActivity.Builder(activity).start(uri, 2)
                nextFlag.postValue(true)
            } else {
                entity.authentication = 3
                Logger2.log("AuthCheckModule FeMale to Auth : 3")
                UserModelRepositoryGlue.current().userData().postValue(entity)
                UserVerifyActivity.Builder(activity).start(uri, 3)
                nextFlag.postValue(true)
            }
        }, {
            // When the request fails, routing falls back to local data.
            checkAuthLocal(activity, nextFlag, uri)
        })

    }

}
