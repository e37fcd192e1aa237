package com.cynorex.network;

/**
 * A failed answer as the failure callbacks get it where the call names {@code errorType = ApiErrorType.class}: the
 * envelope's dm_error and error_msg.
 */
public class ApiErrorType {
    private final int code;
    private final String message;

    public ApiErrorType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String msg() {
        return message;
    }
}
