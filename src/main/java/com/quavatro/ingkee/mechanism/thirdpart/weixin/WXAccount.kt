package com.quavatro.ingkee.mechanism.thirdpart.weixin

/** The app's WeChat open-platform account. No id is registered for this build, so WeChat calls are refused. */
object WXAccount {
    private const val APP_ID = ""

    fun getAppId(): String = APP_ID

    fun getWxAppId(): String = APP_ID
}
