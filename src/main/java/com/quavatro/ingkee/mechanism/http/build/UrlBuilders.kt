package com.quavatro.ingkee.mechanism.http.build

import com.cynorex.network.HostResolver
import com.galleza.common.util.UserManager
import com.quavatro.ingkee.network.http.param.ParamEntity
import platform.framework.base.network.annotation.ParamAnnotations

/** Makes the URL a ParamEntity is sent to, from its `@Request` annotation. */
interface UrlBuilder {
    fun build(request: ParamAnnotations.Request, param: ParamEntity): String
}

/** The URL of the annotation's `urlKey`, through HostResolver, with the common parameters. */
class InkeDefaultURLBuilder : UrlBuilder {
    override fun build(request: ParamAnnotations.Request, param: ParamEntity): String = withCommonParams(HostResolver.resolve(request.urlKey))
}

/** The URL the annotation defines in `url`, through HostResolver, with the common parameters. */
class InkeDefineUrlBuilder : UrlBuilder {
    override fun build(request: ParamAnnotations.Request, param: ParamEntity): String = withCommonParams(HostResolver.resolve(request.url))
}

/** [url] with the parameters every request carries: the signed-in user's `uid`, once someone is signed in. */
private fun withCommonParams(url: String): String {
    val uid = UserManager.ins().uid
    return if (uid == 0) url else url + (if ('?' in url) "&" else "?") + "uid=" + uid
}
