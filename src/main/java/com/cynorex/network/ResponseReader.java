package com.cynorex.network;

/**
 * A response object that the ParamEntity requesters (RequestHelper, HttpRequester) fill from a response body.
 * getErrorCode is the envelope's dm_error (0 is success), getErrorMsg its error_msg.
 */
public interface ResponseReader {
    int getErrorCode();

    String getErrorMsg();

    /** Fills this from the body of a response. */
    void read(String json);

    /** Marks this failed when no body came: code as OkHttpEventListenerFactory maps the failure. */
    void fail(int code);
}
