/*
 * Request for the stop_call path with two int fields that stay 0 until their setters run.
 */
package com.galleza.soulmatch.link.model;

import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import platform.framework.base.network.annotation.ParamAnnotations.Request;

/** User uid ends (or cancels) their call. */
@Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/calling/stop_call")
public class ApiCallingStopCall extends ParamEntity {
    /**
     * Not filled from the signed-in user: it stays 0 unless setUid is called.
     */
    private int uid;
    private int call_type;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }
}
