/*
 * Parses the third-party login reply. thirdLogin uses token and account, and isRegister is true
 * only when is_reg is exactly the string "1".
 */
package com.galveno.jldata.server;

import com.jl.common.annotation.JsonResponse;
import com.jl.common.proxy.ResponseTools;

import org.json.JSONObject;

public class ThirdLoginRespond extends ResponseTools {
    @JsonResponse("token")
    public String token;
    @JsonResponse("account")
    public String account;
    @JsonResponse("password")
    public String password;
    @JsonResponse("is_reg")
    public String registered;
    public boolean isRegister;

    public ThirdLoginRespond(JSONObject json) {
        initSelfByJson(json);
        isRegister = "1".equals(registered);
    }
}
