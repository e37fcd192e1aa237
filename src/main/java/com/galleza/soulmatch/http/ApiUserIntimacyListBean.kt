package com.galleza.soulmatch.http

import com.quavatro.ingkee.base.utils.ProguardKeep

/** The users the signed-in user shares intimacy with, each as the intimacy batch gives it. */
class ApiUserIntimacyListBean(val list: List<ApiUserIntimacyBatchItemBean>? = null) : ProguardKeep
