package com.galleza.soulmatch.link.model;

import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import platform.framework.base.network.annotation.ParamAnnotations.Request;

/** Calls user target_uid from a voice speed match. */
@Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/calling/voice_speed_call")
public class ApiVoiceSpeedCalling extends ParamEntity {
    private int target_uid;
    private int call_type;

    public void setTarget_uid(int target_uid) {
        this.target_uid = target_uid;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }
}
