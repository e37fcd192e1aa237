package com.galleza.soulmatch.link.model;

import com.quavatro.ingkee.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import platform.framework.base.network.annotation.ParamAnnotations.Request;

/** Asks whether a call is waiting for the signed-in user. */
@Request(builder = InkeDefaultURLBuilder.class, urlKey = "App_HOST/api/calling/check_wait_status")
public class ApiCallingCheckWaitStatus extends ParamEntity {
}
