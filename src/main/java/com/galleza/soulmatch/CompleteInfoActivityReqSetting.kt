/*
 * Fetches a JSON string of profile options, with readSettingCache as the fallback, and parses it
 * as a map. It then appends the height, job and marital entries to their option lists. Each key is
 * decoded on its own by parseUserProperty, and the three dialogs receive their lists only after
 * all three are filled.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.http.UserPropertyBean
import com.galleza.soulmatch.util.getGson
import com.galleza.soulmatch.util.toJson2
import com.google.gson.internal.LinkedTreeMap
import com.cynorex.network.RetrofitManager
import com.quavatro.ingkee.mechanism.config.InkeConfig
import shared.app.core.api.UserInfoService as SettingService
import com.galleza.common.util.Logger2
import com.cynorex.network.ApiErrorType

suspend fun CompleteInfoActivity.reqSetting() {
    // A null result is replaced by an empty string before parsing.
    val patchUserProperty = RetrofitManager.request(SettingService::class.java, reqSettingPropertyJson(), { it.data ?: "" }, { readSettingCache() }, error = { readSettingCache() }, errorType = ApiErrorType::class.java, successCheck = { it.errorCode == 0 })
            ?: ""
    // A parse failure or null result yields an empty map, so every lookup below finds nothing and
    // no options are added.
    val dm: Map<*, *> = try {
        getGson().fromJson(patchUserProperty, LinkedTreeMap::class.java)
    } catch (throwable: Exception) {
        if (InkeConfig.isDebugPkg) Logger2.error("$throwable")
        null
    } ?: emptyMap<String, Any>()
    parseUserProperty(dm, "height")?.let {
        val options = heightOptions
        // addAll appends, so entries already in the list stay.
        options?.addAll(it.list ?: emptyList())
    }
    parseUserProperty(dm, "job")?.let {
        val options = jobOptions
        options?.addAll(it.list ?: emptyList())
    }
    parseUserProperty(dm, "marital")?.let {
        val options = emotionOptions
        options?.addAll(it.list ?: emptyList())
    }
    emotionDialog?.setItems(emotionOptions)
    heightDialog?.setItems(heightOptions)
    jobDialog?.setItems(jobOptions)
}

/**
 * Re-serializes the value under key and parses it as a UserPropertyBean; a missing key, failed
 * serialization or parse error returns null.
 */
private fun parseUserProperty(props: Map<*, *>, key: String): UserPropertyBean? {
    val heightJSON = props[key] ?: return null
    val heightJSONStr = heightJSON.toJson2() ?: return null
    return try {
        getGson().fromJson(heightJSONStr, UserPropertyBean::class.java)
    } catch (e: Exception) {
        if (InkeConfig.isDebugPkg) Logger2.error("$e")
        null
    }
}
