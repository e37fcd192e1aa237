/*
 * Reply of checkSession: is_expire flags an expired session, and expire_time carries the expiry as
 * a string.
 */
package com.quavatro.tenon.login.model;

import com.quavatro.ingkee.common.plugin.model.BaseModel;

public class UserCheckSessionResultModel extends BaseModel {

    public static final long serialVersionUID = 1L;

    public boolean is_expire;
    public String expire_time;
}
