/*
 * Observes the conversation list and submits a copy to the fragment's sticky chat adapter, with an
 * empty ConversationEntity placed at index 0. A null list is ignored, and an empty one shows the
 * empty view. Half a second later, on the main thread, it scrolls the current list to the top if
 * the item count changed or a forced refresh was requested.
 */
package com.galleza.soulmatch.message

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.galleza.soulmatch.toLogMessage
import com.galleza.soulmatch.view.SoulMatchListEmptyView
import com.cynorex.message.entity.ConversationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.galleza.common.util.Logger2

class ConversationObserver(
    private val fragment: MessageFragment,
    private val emptyView: SoulMatchListEmptyView,
) : Observer<List<ConversationEntity>?> {
    override fun onChanged(list: List<ConversationEntity>?) {
        if (list != null) {
            emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.INVISIBLE
            Logger2.info("wrapper conversation size: ${list.size}".toLogMessage())
            // Read before the submit so that the delayed check can compare the old count with the
            // new one.
            val prevCount = fragment.stickyChatAdapter.itemCount
            fragment.stickyChatAdapter.submitList(ArrayList(list).also {
                it.add(0, ConversationEntity())
            })
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                delay(500)
                if (fragment.view != null) {
                    if (fragment.isDetached) return@launch
                    val newCount = fragment.stickyChatAdapter.itemCount
                    if (!fragment.forceRefresh && prevCount == newCount) return@launch
                    fragment.forceRefresh = false
                    val scrollState = fragment.findCurrentRecyclerView()?.scrollState
                    Logger2.debug("MessageFragment scroll after refresh: $newCount, $scrollState".toLogMessage())
                    // Scroll state 0 is RecyclerView's idle state, so a list that is already
                    // moving is not pulled back to the top.
                    if (scrollState != null && newCount > 0 && scrollState == 0) {
                        fragment.findCurrentRecyclerView()?.smoothScrollToPosition(0)
                    }
                }
            }
        }
    }
}
