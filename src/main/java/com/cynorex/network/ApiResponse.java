package com.cynorex.network;

/** The answer envelope as the RxJava request stack names it: an {@link ApiResult} made with its data class. */
public class ApiResponse<T> extends ApiResult<T> {
    public ApiResponse() {
    }

    public ApiResponse(Class<T> dataClass) {
        super(dataClass);
    }
}
