/*
 * Success test for upload responses: true only when errorCode equals 0.
 */
package com.galleza.soulmatch

import com.galleza.soulmatch.bean.UserDataBean

internal object IsUploadSuccess : (UserDataBean) -> Boolean {
    override fun invoke(it: UserDataBean) : Boolean {
        return it.errorCode == 0
    }
}
