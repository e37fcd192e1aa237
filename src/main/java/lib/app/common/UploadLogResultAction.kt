package lib.app.common

import com.cynorex.network.ApiResult
import com.galleza.common.util.ToastUtils
import rx.functions.Action1

/** Tells the user whether the uploaded log reached the server. */
object UploadLogResultAction : Action1<ApiResult<*>> {
    override fun call(result: ApiResult<*>) {
        ToastUtils.show(if (result.isSuccess) "日志上传成功" else "日志上传失败")
    }
}
