/*
 * Holds verification state: lazily created LiveData for stage, portrait and verify, and a plain
 * isLoginType flag that the fragments copy when their view is created.
 */
package com.galleza.soulmatch.user.verify

import androidx.lifecycle.MutableLiveData
import com.galleza.soulmatch.base.BaseViewModel

class UserVerifyModel : BaseViewModel() {

    val stage: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val portrait: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val verify: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    var isLoginType = false

}
