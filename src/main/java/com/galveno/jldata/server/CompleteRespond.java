/*
 * Parses the reply to the valid-registration report; isReal is true only when is_first is exactly
 * the string "1".
 */
package com.galveno.jldata.server;

import com.jl.common.annotation.JsonResponse;
import com.jl.common.proxy.ResponseTools;

import org.json.JSONObject;

public class CompleteRespond extends ResponseTools {
    @JsonResponse("is_first")
    public String first;
    public boolean isReal;

    public CompleteRespond(JSONObject json) {
        this.initSelfByJson(json);
        this.isReal = "1".equals(first);
    }
}
