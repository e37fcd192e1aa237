package lib.app.core.upload;

import com.cynorex.network.ApiResult;
import com.galleza.soulmatch.http.ApiUploadFileBean;

/** The outcome of a file upload: the url the file is kept under, or why it failed. */
public class UploadResult {
    private final boolean success;
    private final String url;
    private final String message;

    private UploadResult(boolean success, String url, String message) {
        this.success = success;
        this.url = url;
        this.message = message;
    }

    /** The outcome told by the upload's answer: a success needs a url. */
    public static UploadResult of(ApiResult<ApiUploadFileBean> answer) {
        ApiUploadFileBean data = answer.getData();
        String url = data == null ? null : data.getUrl();
        boolean success = answer.getErrorCode() == 0 && url != null && !url.isEmpty();
        return new UploadResult(success, success ? url : "", success ? null : answer.getErrorMsg());
    }

    public static UploadResult failure(String message) {
        return new UploadResult(false, "", message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUrl() {
        return url;
    }

    public String url() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public String errorMessage() {
        return message;
    }
}
