package com.galleza.soulmatch.link.model;

import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import platform.framework.base.network.annotation.ParamAnnotations.Request;

/** Calls user target_uid from a voice speed match: the body of ApiCallingCall, sent to its own path. */
@Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/calling/voice_speed_call")
public class ApiVoiceSpeedCalling extends ApiCallingCall {
}
