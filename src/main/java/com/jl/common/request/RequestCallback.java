/*
 * Gets the parsed JSON data on success, or an ErrorMessage on failure.
 */
package com.jl.common.request;

import com.jl.common.proxy.ErrorMessage;

import org.json.JSONObject;

public interface RequestCallback {

    void onSuccess(JSONObject data);

    void onFailure(ErrorMessage error);
}
