package com.galleza.soulmatch.link.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.soulmatch.link.bean.UserBeautyConfigBean
import com.galleza.soulmatch.util.reqViewModelDefaults
import infra.feature.core.api.LinkApiService

/**
 * The beauty panel's state: [settings] holds the levels in use (the panel edits them),
 * [userBeautyConfig] gives the levels the server keeps for the user (the defaults when it has none
 * or cannot be reached).
 */
class BeautySettingViewModel : ViewModel() {
    val settings = UserBeautyConfigBean()
    val userBeautyConfig = MutableLiveData<UserBeautyConfigBean>()

    fun reqConfig() {
        reqViewModelDefaults(api = LinkApiService::class.java, onApiReq = {
            getBeautyConfig()
        }, successOp = {
            userBeautyConfig.value = it.data ?: UserBeautyConfigBean()
        }, failedOp = {
            userBeautyConfig.value = UserBeautyConfigBean()
        }, exceptionOp = {
            userBeautyConfig.value = UserBeautyConfigBean()
        })
    }

    /** Keeps the levels in use as the user's own. */
    fun saveConfig() {
        reqViewModelDefaults(api = LinkApiService::class.java, onApiReq = {
            saveBeautyConfig(settings.copy())
        })
    }
}
