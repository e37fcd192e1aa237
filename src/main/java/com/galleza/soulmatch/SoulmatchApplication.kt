package com.galleza.soulmatch

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.galleza.common.util.ComponentRegistry
import com.quavatro.ingkee.conn.ConnectionComponent
import com.galleza.common.util.GlobalContext
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.view.SoulMatchRefreshFooter
import com.galleza.soulmatch.view.SoulMatchRefreshHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.galleza.soulmatch.repository.online.UserOnlineNoticeHelper
import com.cynorex.network.HostResolver
import com.app.core.push.base.handler.PushDispatcher
import com.galleza.soulmatch.business.push.handler.LinkCallingPushHandler
import lib.app.core.push.common.service.PushService

/** The app's Application: the global context, Fresco, the activity tracker and the component registry. */
open class SoulmatchApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        GlobalContext.init(this)
        HostResolver.initDomains(this)
        // Images are kept in Java buffers, which need none of the pipeline's native code.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
        AppStateComponent.init(this)
        // Pull-to-refresh layouts that name no header or footer of their own get the app's.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> SoulMatchRefreshHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> SoulMatchRefreshFooter(context) }
        ComponentRegistry.register(AppConfigManager, JLComponent, ConnectionComponent(), UserOnlineNoticeHelper, ImCenter)
        ComponentRegistry.register(PushService)
        ComponentRegistry.start(this)
        PushDispatcher.register(LinkCallingPushHandler())
    }
}
