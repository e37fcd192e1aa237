/*
 * Reloads the plain chat list with the conversations of friends on the intimacy list. It fetches
 * friend user IDs, stops the refresh animation, and maps each ID to a local conversation through
 * ImCenter. It then posts the result to plainChatAdapter on the main thread through the given
 * scope, showing emptyView when nothing is found.
 */
package com.galleza.soulmatch.message

import android.view.View
import com.galleza.soulmatch.ImCenter
import com.galleza.soulmatch.http.ApiUserIntimacyListBean
import com.galleza.soulmatch.view.SoulMatchListEmptyView
import com.cynorex.message.entity.ConversationEntity
import com.cynorex.network.RetrofitManager
import common.app.main.api.IntimacyApi
import com.cynorex.network.ApiErrorType
import com.cynorex.network.ApiResult
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun com.galleza.soulmatch.message.MessageFragment.refreshIntimacyList(
    scope: CoroutineScope,
    refreshLayout: RefreshLayout,
    emptyView: SoulMatchListEmptyView
) {
    // Any exception becomes null, so a failed request and a response with no data both take the
    // empty path below.
    val myFriends: List<String>? = RetrofitManager.request(
        IntimacyApi::class.java,
        { it.getIntimacyList() },
        { result: ApiResult<ApiUserIntimacyListBean> ->
            result.data()?.list?.map { item ->
                item.userId.toString()
            }
        },
        onError = { _: Exception -> null },
        errorType = ApiErrorType::class.java
    )
    // The refresh is finished before the branches so the animation stops on failure too.
    refreshLayout.finishRefresh()
    if (myFriends == null) {
        scope.launch(Dispatchers.Main) {
            emptyView.visibility = View.VISIBLE
            plainChatAdapter.submitList(emptyList())
        }
        return
    }

    val friendConversations = mutableListOf<ConversationEntity>()
    myFriends.forEach {
        val item = ImCenter.getConversation(it)
        // IDs without a local conversation are skipped; for example, three friends with one known
        // conversation give a one-item list.
        if (item != null) {
            friendConversations.add(item)
        }
    }

    if (friendConversations.isEmpty()) {
        scope.launch(Dispatchers.Main) {
            emptyView.visibility = View.VISIBLE
            plainChatAdapter.submitList(emptyList())
        }
    } else {
        scope.launch(Dispatchers.Main) {
            emptyView.visibility = View.INVISIBLE
            plainChatAdapter.submitList(friendConversations)
        }
    }
}
