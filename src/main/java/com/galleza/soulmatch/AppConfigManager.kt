/*
 * Requests the remote app config once after initialization and keeps it for isSwitchOn. The
 * queried flag blocks repeat requests while one is pending or after a success, and only the error
 * callback clears it so a later call can retry.
 */
package com.galleza.soulmatch

import android.app.Application

import com.cynorex.network.RetrofitManager

import com.galleza.common.util.ConnectionBase
import com.galleza.common.util.Logger2
import lib.feature.config.api.AppConfigApi

object AppConfigManager: ConnectionBase() {
	private var queried = false
	private var config: AppConfigBean? = null

	override fun initialize(application: Application) {
		super.initialize(application)

		fetchConfig()
	}

	/**
	 * Stays false until a success callback has stored config.
	 */
	fun isSwitchOn(): Boolean = config?.switch ?: false

	fun fetchConfig() {
		Logger2.log("AppConfigManager check JiaBai: ${queried}")
		if (queried) {
			return
		}

		Logger2.log("AppConfigManager check JiaBai")
		queried = true
		// A failed request allows the config to be queried again
		RetrofitManager.request(AppConfigApi::class.java, block = {
			queryConfig()
		}, success = {
			config = it.data
		}, error = {
			queried = false
		})
	}
}
