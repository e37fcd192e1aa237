package com.galveno.jldata.server;

import android.content.Context;

import com.jl.common.request.RequestParam;

/** The real-register report for the token the third-party login returned. */
public class CompleteRequest extends BaseRequest {
    @RequestParam("token")
    public String token;

    public CompleteRequest(Context context, String token) {
        super(context);
        this.token = token;
    }
}
