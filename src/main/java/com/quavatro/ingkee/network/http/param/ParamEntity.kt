package com.quavatro.ingkee.network.http.param

/**
 * A request's parameters: a subclass names its URL with `@ParamAnnotations.Request` and holds the fields that are sent
 * (RequestHelper, HttpRequester).
 */
open class ParamEntity
