package com.cynorex.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

/**
 * The back end's answer: {"dm_error": 0, "error_msg": "...", "data": ...}; dm_error 0 is success.
 * Retrofit services return it (Gson fills it); the ParamEntity requesters take one made with the data class and fill
 * it. Callers read the same fields under several names (errorCode/code, errorMsg/message/msg, data/body).
 */
public class ApiResult<T> implements ResponseReader {
    private static final Gson GSON = new Gson();

    @SerializedName("dm_error")
    private int errorCode;
    @SerializedName("error_msg")
    private String errorMsg;
    @SerializedName("data")
    private T data;
    private transient Class<T> dataClass;

    public ApiResult() {
    }

    /** A result for RequestHelper to fill; its data is read as [dataClass]. */
    public ApiResult(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    public T getData() {
        return data;
    }

    public T data() {
        return data;
    }

    public T body() {
        return data;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }

    public int code() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMessage() {
        return errorMsg;
    }

    public String getMsg() {
        return errorMsg;
    }

    public String getErrorMessage() {
        return errorMsg;
    }

    public String message() {
        return errorMsg;
    }

    public String errorMessage() {
        return errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean getSuccess() {
        return isSuccess();
    }

    @Override
    public void read(String json) {
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        errorCode = body.has("dm_error") ? body.get("dm_error").getAsInt() : 0;
        JsonElement msg = body.get("error_msg");
        errorMsg = msg == null || msg.isJsonNull() ? null : msg.getAsString();
        JsonElement value = body.get("data");
        data = value == null || value.isJsonNull() || dataClass == null ? null : GSON.fromJson(value, dataClass);
    }

    @Override
    public void fail(int code) {
        errorCode = code;
        errorMsg = null;
        data = null;
    }
}
