/*
 * Builds a signed token-verification request that carries only app id, time, token and sign, with
 * none of the base device parameters.
 */
package com.galveno.jldata.server;

import android.content.Context;

import com.jl.common.request.RequestParam;
import com.jl.common.request.RequestTools;
import com.jl.common.tools.DecodeUtils;
import com.jl.common.tools.TimeUtils;

public class VerifyRequest extends RequestTools {
    @RequestParam("token")
    public final String token;
    @RequestParam("app_id")
    public final String appid;
    public final String key;

    public VerifyRequest(String appid, String token, String key) {
        this.appid = appid;
        this.token = token;
        this.key = key;
    }

    @Override
    public String toPostParam(Context context) {
        final StringBuilder builder = new StringBuilder();
        final String time = TimeUtils.getServerTimeInSeconds();
        builder.append("app_id=").append(appid);
        builder.append("&time=").append(time);
        builder.append("&token=").append(token);
        final String sign = DecodeUtils.MD5(builder.toString() + key);
        return builder.append("&sign=").append(sign).toString();
    }
}
