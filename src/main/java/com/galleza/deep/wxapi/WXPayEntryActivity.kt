/*
 * Each incoming intent goes to the WeChat API, which calls back onReq or onResp. An intent the API
 * can't handle closes the screen at once.
 */
package com.galleza.deep.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galleza.common.util.GlobalContext
import com.quavatro.ingkee.mechanism.thirdpart.weixin.WXAccount
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat opens this screen with the answer of a pay or sign-up request; the answer (errCode 0 paid, -1 failed,
 * -2 canceled) goes to [resultListener] and the screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    interface PayResultListener {
        fun onResult(errCode: Int, message: String)
    }

    companion object {
        /**
         * This is one static slot, so setting a listener replaces the previous one. With no
         * listener set, the result is dropped.
         */
        var resultListener: PayResultListener? = null
    }

    /**
     * The API is created on first use, from the application context and the account's app id.
     */
    private val api by lazy { WXAPIFactory.createWXAPI(GlobalContext.getAppContext(), WXAccount.getAppId()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in line with the newest intent when the activity is reused.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        // A null errStr is passed on as an empty message, and the screen closes either way.
        resultListener?.onResult(resp.errCode, resp.errStr.orEmpty())
        finish()
    }
}
