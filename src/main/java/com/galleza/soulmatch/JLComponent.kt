/*
 * Forwards app lifecycle, login and purchase events to JLData.REPORTER, but only when the channel
 * code matches one value. Every hook logs first and then returns early if reporting is off.
 * initialize starts the reporter, and onAppAttached reports the foreground activity or waits for
 * one through AppStateComponent.activityLiveData. onAppStartUp and onLogin report only for a
 * logged-in user.
 */
package com.galleza.soulmatch

import android.app.Application
import com.galleza.soulmatch.base.AppStateComponent
import com.galveno.jldata.JLData
import com.quavatro.ingkee.mechanism.config.InkeConfig
import com.galleza.common.util.ConnectionBase
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2

object JLComponent : ConnectionBase() {

    // Reporting is only active for this channel
    val reportingEnabled = InkeConfig.getChannelCode()?.run {
        this == "TG84730"
    } ?: false

    override fun initialize(application: Application) {
        Logger2.d((wrapLog("onAppCreate():${UserManager.ins().userId}")))
        if (reportingEnabled) JLData.REPORTER.init(application)
    }

    override fun onAppAttached(application: Application) {
        Logger2.d(wrapLog("onAppReady():${UserManager.ins().userId}"))
        if (!reportingEnabled) return

        AppStateComponent.instance.topActivity?.let {
            JLData.REPORTER.active(it)
        } ?: run {
            // No activity in front yet: report once one shows up
            observeResult(AppStateComponent.activityLiveData) {
                it.get()?.let {
                    JLData.REPORTER.active(it)
                }
            }
        }
    }

    override fun onAppStartUp() {
        Logger2.d(wrapLog("onAppStartUp():${UserManager.ins().userId}"))
        if (!reportingEnabled) return

        val userManager = UserManager.ins()
        if (!userManager.isLogin) return

        JLData.REPORTER.complete()
    }

    override fun onLogin() {
        Logger2.d(wrapLog("onLogin():${UserManager.ins().userId}"))
        if (!reportingEnabled) return

        val userManager = UserManager.ins()
        if (!userManager.isLogin) return

        // The numeric user id is sent as its string form.
        JLData.REPORTER.register(userManager.userId.toString(), false)
    }

    fun reportPurchase(price: Int, order: String, id: String, name: String) {
        Logger2.d(wrapLog("onPurchase():${UserManager.ins().userId}, $price, $order, $id, $name"))
        if (!reportingEnabled) return

        // Sent whatever the login state, unlike onAppStartUp and onLogin.
        JLData.REPORTER.purchase(price, order, id, name)
    }

}
