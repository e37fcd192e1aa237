/*
 * Loads pages of 30 locally stored online-user chunks on the IO dispatcher and posts each page to
 * list. A refresh starts from zero and a load more starts past the current offset.
 */
package com.galleza.soulmatch.online

import androidx.lifecycle.MutableLiveData
import com.galleza.soulmatch.base.BaseViewModel
import com.galleza.soulmatch.repository.online.UserOnlineNoticeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RecentlyLoginUserViewModel : BaseViewModel() {

    val list = MutableLiveData<List<UserOnlineNoticeHelper.OnlineChunkUserModel>>()
    private var isRequesting = false
    var offset = 0L
    var lastOffset = 0L

    fun getList(isLoadMore: Boolean = false) {
        // Calls made while a load is running are dropped, and the flag is cleared in finally, so a
        // failure does not block later calls.
        if (isRequesting) {
            return
        }
        isRequesting = true

        // Example: from offset 30, load more gives lastOffset 60 and offset 60, while a refresh
        // sets offset 0. A failure in either case puts offset back to 60 - 30 = 30.
        lastOffset = offset + 30

        offset = if (isLoadMore) lastOffset else 0

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val listData = UserOnlineNoticeHelper.getLocalOnlineUsers(offset, 30)
                list.postValue(listData)
            } catch (e: Exception) {
                // failures are ignored
                offset = lastOffset - 30
            } finally {
                isRequesting = false
            }

            GlobalScope.launch(Dispatchers.Main) {

            }
        }
    }
}
