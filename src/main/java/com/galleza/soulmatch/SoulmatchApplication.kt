package com.galleza.soulmatch

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.galleza.common.util.ComponentRegistry
import com.galleza.common.util.GlobalContext
import com.galleza.soulmatch.base.AppStateComponent
import com.cynorex.network.HostResolver

/** The app's Application: the global context, Fresco, the activity tracker and the component registry. */
class SoulmatchApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        GlobalContext.init(this)
        HostResolver.initDomains(this)
        Fresco.initialize(this)
        AppStateComponent.init(this)
        ComponentRegistry.register(AppConfigManager, JLComponent)
        ComponentRegistry.start(this)
    }
}
