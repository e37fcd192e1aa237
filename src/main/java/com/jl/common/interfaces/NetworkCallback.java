/*
 * Gets the raw body on success, or a code and a message on failure.
 */
package com.jl.common.interfaces;

public interface NetworkCallback {

    void onSuccess(int code, byte[] body);

    void onFailure(int code, String errorMsg);
}
