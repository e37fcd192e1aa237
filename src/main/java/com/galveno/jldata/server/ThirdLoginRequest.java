package com.galveno.jldata.server;

import android.content.Context;

import com.jl.common.request.RequestParam;

/** The third-party login: a generated account and password plus the app's user as JSON ({"openid": ...}). */
public class ThirdLoginRequest extends BaseRequest {
    @RequestParam("account")
    public String account;
    @RequestParam("password")
    public String password;
    @RequestParam("other")
    public String other;

    public ThirdLoginRequest(Context context, String account, String password, String other) {
        super(context);
        this.account = account;
        this.password = password;
        this.other = other;
    }
}
