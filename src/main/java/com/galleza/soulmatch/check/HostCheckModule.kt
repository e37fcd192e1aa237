/*
 * Makes sure a usable domain exists before the chain continues. When the domain is already
 * available, it posts false straight away. Otherwise it registers a callback and restarts the
 * domain refresh, and the callback later posts the outcome.
 */
package com.galleza.soulmatch.check

import android.app.Activity
import android.net.Uri
import app.base.core.ui.env.AppProcess
import com.galleza.common.util.ToastUtils
import app.feature.common.check.CheckModule
import app.feature.common.config.ConfigCache
import com.galleza.common.network.domain.DomainManager
import com.galleza.common.network.domain.DomainPreparedCallback
import com.galleza.soulmatch.repository.utils.runOnMain
import androidx.lifecycle.MutableLiveData

/**
 * Continues only once the domain is usable. A failed refresh calls postValue(true) after a toast.
 */
class HostCheckModule : CheckModule() {
    override fun doCheck(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?) {
        // 检查域名是否可用，不可用时刷新域名
        if(!DomainManager.getInstance().domainAvailable()) {
            // The callback is set before the refresh starts, so it is in place when the refresh
            // reports.
            DomainManager.getInstance().setPrepareCallback(object : DomainPreparedCallback {
                override fun onPrepared(successful: Boolean, isDiffHost: Boolean) {
                    if (successful) {
                        // The config cache is saved before nextFlag is posted, and both steps run
                        // on the main thread.
                        runOnMain {
                            ConfigCache.save(AppProcess.current())
                            nextFlag.postValue(false)
                        }
                    } else {
                        ToastUtils.show("获取配置信息失败，退出重试！", 2000)
                        nextFlag.postValue(true)
                    }

                }
            })
            DomainManager.getInstance().stopRefreshDomain()
            DomainManager.getInstance().startRefreshDomain()
        }else{
            nextFlag.postValue(false)
        }
    }


}
