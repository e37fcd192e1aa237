package com.quavatro.ingkee.mechanism.http.build

import com.cynorex.network.HostResolver
import com.quavatro.ingkee.network.http.param.ParamEntity
import platform.framework.base.network.annotation.ParamAnnotations

/** Makes the URL a ParamEntity is sent to, from its `@Request` annotation. */
interface UrlBuilder {
    fun build(request: ParamAnnotations.Request, param: ParamEntity): String
}

/** The URL of the annotation's `urlKey`, through HostResolver. */
class InkeDefaultURLBuilder : UrlBuilder {
    override fun build(request: ParamAnnotations.Request, param: ParamEntity): String = HostResolver.resolve(request.urlKey)
}

/** The URL the annotation defines in `url`, through HostResolver. */
class InkeDefineUrlBuilder : UrlBuilder {
    override fun build(request: ParamAnnotations.Request, param: ParamEntity): String = HostResolver.resolve(request.url)
}
