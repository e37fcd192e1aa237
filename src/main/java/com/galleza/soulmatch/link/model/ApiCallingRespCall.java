/*
 * Request for the resp_call path. Its three int fields stay 0 until their setters run, and nothing
 * in the class reads them back.
 */
package com.galleza.soulmatch.link.model;

import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import platform.framework.base.network.annotation.ParamAnnotations.Request;

/** User resp_uid answers the call waiting for them with resp_code (0 accept, 1 refuse). */
@Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/calling/resp_call")
public class ApiCallingRespCall extends ParamEntity {
    private int resp_uid;
    /**
     * Callers pass a CallingRespCode ordinal here, as VideoLinkOne2OneModel does.
     */
    private int resp_code;
    /**
     * Sent next to the answer; VideoLinkOne2OneModel's requests pass 1.
     */
    private int call_type;

    public void setResp_uid(int resp_uid) {
        this.resp_uid = resp_uid;
    }

    public void setResp_code(int resp_code) {
        this.resp_code = resp_code;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }
}
