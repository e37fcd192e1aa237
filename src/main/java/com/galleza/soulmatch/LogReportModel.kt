/*
 * Wraps the log's URL in a request parameter and hands it to the shared request helper, which
 * returns an Observable of the server's answer.
 */
package com.galleza.soulmatch

import com.cynorex.network.ApiResult
import com.quavatro.ingkee.common.plugin.model.BaseModel
import com.quavatro.ingkee.mechanism.http.build.InkeDefineUrlBuilder
import com.quavatro.ingkee.network.http.param.ParamEntity
import lib.base.request.RequestHelper
import platform.framework.base.network.annotation.ParamAnnotations
import rx.Observable

/** Tells the server where the user's uploaded log lies. */
class LogReportModel {

    /**
     * The url field is the request's only parameter.
     */
    @ParamAnnotations.Request(builder = InkeDefineUrlBuilder::class, url = "App_HOST/api/log/report")
    class LogReportParam(val url: String) : ParamEntity()

    /**
     * The answer is parsed into a BaseModel wrapped in ApiResult.
     */
    fun uploadLogURL(url: String): Observable<ApiResult<BaseModel>> =
        RequestHelper.request(LogReportParam(url), ApiResult(BaseModel::class.java), null, 0)
}
