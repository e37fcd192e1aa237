/*
 * Holds the server's reply to the activation report: the event-logging switch and endpoint values
 * that Requester.active hands to Urls.update and then saves.
 */
package com.galveno.jldata.server;

import com.jl.common.annotation.JsonResponse;
import com.jl.common.proxy.ResponseTools;

import org.json.JSONObject;

public class ActiveRespond extends ResponseTools {
    @JsonResponse("is_event")
    public boolean isEvent;
    @JsonResponse("real_register")
    public String realRegister;
    @JsonResponse("url_third_part_login")
    public String apiThirdLogin;
    @JsonResponse("url_transfer_order")
    public String apiTransferOrder;
    @JsonResponse("url_ex")
    public String apiException;
    @JsonResponse("url_events")
    public String apiEvent;

    public ActiveRespond(JSONObject json) {
        this.initSelfByJson(json);
    }
}
