package com.galleza.soulmatch

import android.app.Activity
import com.cynorex.network.ApiResult
import com.cynorex.network.RetrofitManager
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.http.UserShareBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The "more" menu on someone else's profile: report user [uid], or block and unblock them. */
class PBlockReport(private val uid: Int, private val activity: Activity) {

    interface BlockReportApi {
        /** Whether the signed-in user has blocked [targetUid]. */
        @GET("api/user/black/stat")
        suspend fun blackStat(@Query("target_uid") targetUid: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<BlackState>

        @FormUrlEncoded
        @POST("api/user/black/add")
        suspend fun block(@Field("target_uid") targetUid: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

        @FormUrlEncoded
        @POST("api/user/black/remove")
        suspend fun unblock(@Field("target_uid") targetUid: Int, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>

        @FormUrlEncoded
        @POST("api/user/report")
        suspend fun report(@Field("target_uid") targetUid: Int, @Field("reason") reason: String, @Query("uid") uid: Int = UserManager.ins().uid): ApiResult<Any>
    }

    class BlackState(val blocked: Boolean = false)

    private var blocked = false

    /** What the profile offers to share; kept for the menu. */
    var share: UserShareBean? = null
        private set

    /** Reads again whether this user is blocked. */
    fun refresh() {
        RetrofitManager.request(BlockReportApi::class.java, { blackStat(uid) }, success = { blocked = it.data?.blocked == true })
    }

    fun updateShare(share: UserShareBean) {
        this.share = share
    }

    fun show() {
        if (activity.isFinishing) return
        val items = arrayOf(REPORT, if (blocked) UNBLOCK else BLOCK)
        IkAlertDialog.Builder(activity).setItems(items) { _, which ->
            when (items[which]) {
                REPORT -> send({ report(uid, REPORT) }, "举报成功")
                BLOCK -> send({ block(uid) }, "已拉黑") { blocked = true }
                UNBLOCK -> send({ unblock(uid) }, "已取消拉黑") { blocked = false }
            }
        }.setNegativeButton("取消", null).show()
    }

    private fun send(call: suspend BlockReportApi.() -> ApiResult<Any>, done: String, onDone: () -> Unit = {}) {
        RetrofitManager.request(BlockReportApi::class.java, { call() }, success = {
            onDone()
            ToastUtils.show(done)
        }, fail = { ToastUtils.show(it.errorMsg ?: "操作失败") }, error = { ToastUtils.show("操作失败") })
    }

    private companion object {
        const val REPORT = "举报"
        const val BLOCK = "拉黑"
        const val UNBLOCK = "取消拉黑"
    }
}
