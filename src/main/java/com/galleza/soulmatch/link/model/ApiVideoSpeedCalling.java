/*
 * Request for the video_speed_call path carrying only the callee's id; unlike
 * ApiVoiceSpeedCalling, it extends ParamEntity directly rather than ApiCallingCall.
 */
package com.galleza.soulmatch.link.model;

import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import platform.framework.base.network.annotation.ParamAnnotations.Request;

/** Calls user target_uid from a video speed match. */
@Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/calling/video_speed_call")
public class ApiVideoSpeedCalling extends ParamEntity {
    /**
     * Stays 0 until setTarget_uid runs.
     */
    private int target_uid;

    public void setTarget_uid(int target_uid) {
        this.target_uid = target_uid;
    }
}
