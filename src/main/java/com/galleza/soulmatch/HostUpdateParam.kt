package com.galleza.soulmatch

import com.quavatro.ingkee.mechanism.http.build.UrlBuilder
import com.quavatro.ingkee.network.http.param.ParamEntity
import platform.framework.base.network.annotation.ParamAnnotations

/** Asks for the raw app config stored under [key]; it is sent to [requestUrl]. */
@ParamAnnotations.Request(builder = HostUpdateParam.RequestUrlBuilder::class)
class HostUpdateParam : ParamEntity() {
    var key: String = ""

    @Transient
    var requestUrl: String = ""

    /** The URL a [HostUpdateParam] names itself. */
    class RequestUrlBuilder : UrlBuilder {
        override fun build(request: ParamAnnotations.Request, param: ParamEntity): String = (param as HostUpdateParam).requestUrl
    }
}
