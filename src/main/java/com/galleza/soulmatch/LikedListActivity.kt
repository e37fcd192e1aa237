/*
 * Shows a paged, pull-to-refresh list of liked cards backed by RelationshipViewModel. The first
 * page arrives through the view model's likedList live data and replaces the adapter contents.
 * Each load-more call observes its own returned live data and appends to the list. After every
 * successful page, the footer and the load-more switch follow whether total exceeds the adapter's
 * data count. Card taps fetch the card from CardManager and open CardActivity unless the card is
 * missing or deleted.
 */
package com.galleza.soulmatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import com.galleza.soulmatch.bean.CardStatus
import com.galleza.soulmatch.bean.LikedData
import com.galleza.soulmatch.model.RelationshipViewModel
import com.galleza.soulmatch.view.CommonListFooterView
import lib.app.main.CardListAdapter
import lib.app.main.card.CardManager
import com.galleza.common.util.ViewModelHelper
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout as RefreshContainer

class LikedListActivity : IMConversationListActivity() {
    override val layoutId: Int get() = com.galleza.deep.R.layout.activity_liked_list

    private lateinit var viewModel: RelationshipViewModel
    private val adapter = CardListAdapter()
    private lateinit var footerView: CommonListFooterView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sizes the spacer to the status bar height so the content starts below it.
        findViewById<Space>(R.id.statusBarSpace).apply {
            layoutParams = LinearLayout.LayoutParams(0, StatusBarUtil.getStatusBarHeight(this@LikedListActivity))
        }

        initFooterView()
        CardManager.prepare()
        // Uses viewModel, which is assigned only in initRecyclerView; if that has not run by now,
        // the lateinit access throws.
        loadFirstPage()
    }

    override fun initRecyclerView() {
        super.initRecyclerView()

        // Fetched through ViewModelHelper with the application rather than this activity.
        viewModel = ViewModelHelper.of(GlobalContext.getApplication()).get(RelationshipViewModel::class.java)
        viewModel.likedList.observe(this) { refreshLikedList(it) }
        recyclerView.adapter = this.adapter
        adapter.setOnAvatarClick { uid ->
            UserInfoActivity.Builder(this, uid).start()
        }
        adapter.setOnCardClick { uid, cardId ->
            CardManager.getCard(cardId).observe(this) {
                if (it == null || it.status == CardStatus.DELETE.type) {
                    ToastUtils.show("该作品已删除")
                    return@observe
                }

                CardActivity.Builder(this, uid, arrayOf(it), canDelete = false).launch()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshContainer) {
        loadFirstPage()
    }

    override fun onLoadMore(refreshLayout: RefreshContainer) {
        // The count of rows already held is the offset, so with 20 rows loaded the next page is
        // requested from offset 20.
        loadMoreLikedList(adapter.dataCount())
    }

    private fun initFooterView() {
        footerView = CommonListFooterView(this@LikedListActivity)
        val width = GlobalContext.getScreenSize().width
        footerView.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        footerView.setText(GlobalContext.getString(com.galleza.deep.R.string.like_list_footer_text))
    }

    private fun loadFirstPage() {
        viewModel.loadFirstLikedList()
    }

    /**
     * A null result is handled like an empty list. The refresh spinner is stopped on every path,
     * and a failed load shows a toast and keeps the existing rows.
     */
    private fun refreshLikedList(it: LikedData?) {
        if (it == null) {
            showEmptyView()
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh(0)
            }
            return
        }
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(0)
        }
        if (!it.isSuccess) {
            ToastUtils.show("好友列表加载失败")
            return
        }
        // An empty page shows the empty view but leaves the previous adapter data and footer
        // untouched.
        if (it.data.likeList.isEmpty()) {
            showEmptyView()
        } else {
            hideEmptyView()
            adapter.setData(it.data.likeList)
            // For example, total 35 with 20 rows loaded shows the footer and enables load-more,
            // while total 20 with 20 rows hides it.
            updateFooterVisibility(it.data.total > adapter.dataCount())
        }
    }

    private fun loadMoreLikedList(offset: Int) {
        viewModel.loadMoreLikedList(offset).observe(this) {
            appendLikedList(it)
        }
    }

    private fun appendLikedList(it: LikedData?) {
        if (it == null) return
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore()
        }
        if (!it.isSuccess) {
            ToastUtils.show("好友列表加载失败")
            return
        }
        // Even an empty page is appended; the footer check then decides whether more can be
        // loaded.
        adapter.addData(it.data.likeList)
        updateFooterVisibility(it.data.total > adapter.dataCount())
    }

    /**
     * Load-more is enabled exactly when the footer is requested, so the footer marks that more
     * rows exist.
     */
    private fun updateFooterVisibility(show: Boolean) {
        refreshLayout.setEnableLoadMore(show)
        if (show) {
            adapter.addFooterView(footerView)
        } else {
            // The guard makes a call with false a no-op when no footer is attached.
            if (adapter.hasFooterView(footerView)) {
                adapter.removeFooterView(footerView)
            }
        }
    }

    /**
     * Starts LikedListActivity from the given context with an intent that carries no extras.
     */
    class Builder(val context: Context) {

        fun launch() {
            val intent = Intent(context, LikedListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
