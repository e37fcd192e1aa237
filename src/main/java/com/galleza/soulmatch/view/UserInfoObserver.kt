/*
 * Turns each new user entity into display data for the profile view's rows. On an IO coroutine it
 * parses the entity's raw JSON into a map, fills the authentication, id and description rows from
 * it, and builds the first-row text for the flow row from gender, age and the secondary rows. A
 * dirty flag runs through all three steps, and the list is refreshed on the main thread only when
 * some row got new data.
 */
package com.galleza.soulmatch.view

import androidx.lifecycle.Observer
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.util.getGson
import com.google.gson.internal.LinkedTreeMap
import com.quavatro.ingkee.mechanism.config.InkeConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.app.main.ext.viewScope
import lib.app.main.user.formatAge
import com.galleza.common.util.Logger2

class UserInfoObserver(private val view: UserInfoView) : Observer<UserModelEntity> {
    override fun onChanged(entity: UserModelEntity) {
        view.viewScope().launch(Dispatchers.IO) {
            // A parse exception or a null result both become an empty map, so every lookup below
            // misses and no primary or secondary row changes.
            val map: Map<*, *> = try {
                getGson().fromJson(entity.rawString, LinkedTreeMap::class.java)
            } catch (e: Exception) {
                if (InkeConfig.isDebugPkg) Logger2.e(e.toString())
                null
            } ?: emptyMap<Any?, Any?>()
            // The fold carries the dirty flag; a row whose formatted value is missing or blank
            // keeps the flag as it was.
            var dirty = view.getPrimaryItems().filter {
                it.type == "authentication" || it.type == "id" || it.type == "description"
            }.fold(false) { value, info ->
                val formatValue = map[info.type]?.let { view.formatValueFrom(it) }
                if (formatValue.isNullOrBlank()) return@fold value
                // The authentication value goes through toInt, so a non-numeric value throws here.
                // For the id row, an is_vip value that formats to 1 sets the VIP flag; a missing
                // key gives null, which is not 1, so the flag is false.
                when (info.type) {
                    "authentication" -> info.setData(UserInfoView.InfoData.AuthInfoData(
                            info.value,
                            UserInfoView.Type.Auth,
                            formatValue.toInt()
                    ))
                    "id" -> info.setData(UserInfoView.InfoData.IdInfoData(
                            info.value,
                            UserInfoView.Type.Id,
                            formatValue.toString(),
                            false,
                            map["is_vip"]?.let { view.formatValueFrom(it) }?.toInt() == 1
                    ))
                    "description" -> info.setData(UserInfoView.InfoData.TextInfoData(
                            info.value,
                            UserInfoView.Type.Text,
                            formatValue
                    ))
                }
                return@fold true
            }

            // Gender 1 picks the first label and any other value picks the second, followed by two
            // spaces and the age formatted with an empty argument.
            val firstRow = mutableListOf<String>().apply {
                add("${if (entity.gender == 1)
                    "男" else "女"}  ${entity.formatAge("")}")
            }
            // A secondary row with label "Height" and value "180" adds "Height  180"; with a blank
            // label only "180" is added.
            dirty = view.getSecondaryItems().fold(dirty) { value, info ->
                val formatValue = map[info.type]?.let { view.formatValueFrom(it) }
                if (formatValue.isNullOrBlank()) return@fold value
                if (info.value.isNotBlank()) {
                    firstRow.add("${info.value}  $formatValue")
                } else {
                    firstRow.add("$formatValue")
                }
                return@fold true
            }

            // When a flow row exists it is always set, so dirty becomes true even if the list
            // holds only the gender and age text.
            dirty = view.getPrimaryItems().find { info ->
                info.type == "flow"
            }?.let { info ->
                info.setData(UserInfoView.InfoData.FlowInfoData(
                        info.value,
                        UserInfoView.Type.Flow,
                        firstRow
                ))
                return@let true
            } ?: dirty
            if (dirty) {
                // The work above runs on IO, so the refresh is posted to the main thread.
                launch(Dispatchers.Main) {
                    view.refreshItems()
                }
            }
        }
    }
}
