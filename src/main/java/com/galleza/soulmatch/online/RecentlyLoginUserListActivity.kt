/*
 * Shows a paged, pull-to-refresh list of grouped user entries and reports which entries the user
 * actually saw. The refresh and load-more gestures ask the view model for data, and its list
 * LiveData feeds showUserList, which replaces or appends rows depending on viewModel.offset. A
 * shared helper's refresh signal reloads the list only when it has a positive pending count. When
 * scrolling stops, and shortly after a first page arrives, the ids inside fully visible entries
 * are sent as one tracking event on an IO coroutine.
 */
package com.galleza.soulmatch.online

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Space
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.Logger2
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.repository.online.UserOnlineNoticeHelper
import com.galleza.soulmatch.util.getActivityStatusBarHeight
import com.galleza.soulmatch.view.MessageTitleBar
import com.galleza.soulmatch.view.SoulMatchListEmptyView
import com.quavatro.ingkee.mechanism.track.Trackers
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RecentlyLoginUserListActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RecentlyLoginUserListActivity::class.java))
        }
    }

    /**
     * The factory ignores modelClass and always builds RecentlyLoginUserViewModel, so the
     * unchecked cast holds only because this delegate asks for that type.
     */
    private val viewModel by viewModels<RecentlyLoginUserViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                RecentlyLoginUserViewModel() as T
        }
    }

    private val adapter by lazy {
        RecentlyLoginUserListAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.galleza.deep.R.layout.activity_recently_login_users)

        initView()
        observeData()
    }

    private fun initView() {
        // The spacer takes the status bar's height so the title bar is drawn below it.
        findViewById<Space>(R.id.statusBarSpace).layoutParams.height =
            getActivityStatusBarHeight(this)
        findViewById<MessageTitleBar>(R.id.titleBar).setLeftClick {
            finish()
        }
        findViewById<RecyclerView>(R.id.onlineRecyclerView).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // A refresh calls getList() with no argument and load-more calls getList(true);
                // showUserList tells the two results apart only by viewModel.offset.
                viewModel.getList()
            }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                viewModel.getList(true)
            }
        findViewById<RecyclerView>(R.id.onlineRecyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when(newState) {
                        // Reporting runs only when scrolling settles, so it does not fire on every
                        // scroll frame.
                        RecyclerView.SCROLL_STATE_IDLE -> reportItemShow()
                    }
                }
            })
        // autoRefresh runs the refresh listener above, which loads the first page without a user
        // gesture.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun observeData() {
        UserOnlineNoticeHelper.refreshLiveData.observe(this) {
            loadNoticeList()
        }
        viewModel.list.observe(this) {
            showUserList(it)
        }
    }

    private fun loadNoticeList() {
        // The reload is skipped while nothing is pending; resetting afterwards means a later
        // signal with no new pending users does not reload again.
        if (UserOnlineNoticeHelper.pendingCount > 0) {
            viewModel.getList()
            UserOnlineNoticeHelper.resetPendingCount()
        }
    }

    /**
     * Both the emptyView and the emptyView-visibility branches read adapter.getData(), not the incoming
     * list, so an empty or null page leaves the empty view hidden while earlier rows are still
     * shown.
     */
    private fun showUserList(list: List<UserOnlineNoticeHelper.OnlineChunkUserModel>?) {
        // Both finish calls and setNoMoreData(false) run on every result, so whichever gesture was
        // active stops and the footer can load again.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)

        if ((list?.size ?: 0) > 0) {
            list?.let { userList ->
                if (viewModel.offset == 0L) {
                    adapter.setData(userList)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    // Reporting waits because the new rows have not been laid out yet; before
                    // layout, the visible-position queries return negative values and
                    // reportItemShow would return early.
                    reportItemShowDelay()
                } else {
                    adapter.appendData(userList)
                }
                findViewById<SoulMatchListEmptyView>(R.id.emptyView).visibility =
                    if (adapter.getData().isEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
        } else {
            findViewById<SoulMatchListEmptyView>(R.id.emptyView).visibility =
                if (adapter.getData().isEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    private fun reportItemShow() {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Nothing is reported during a refresh or while the adapter is empty.
        if (refreshLayout.isRefreshing || adapter.itemCount <= 0) {
            return
        }
        // The RecyclerView's layout manager must be a LinearLayoutManager; any other type makes
        // this cast throw.
        val layoutManager = findViewById<RecyclerView>(R.id.onlineRecyclerView).layoutManager as LinearLayoutManager
        val firstCompletelyVisibleItemPosition: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastCompletelyVisibleItemPosition: Int = layoutManager.findLastCompletelyVisibleItemPosition()
        Logger2.d("test/online reportItemShow():$firstCompletelyVisibleItemPosition, $lastCompletelyVisibleItemPosition")
        // A negative position means no row is fully visible, so nothing is reported.
        if (firstCompletelyVisibleItemPosition < 0 || lastCompletelyVisibleItemPosition < 0) {
            return
        }
        // The list is read on the main thread and then iterated on the IO coroutine.
        val list = adapter.getData()
        if (!list.isEmpty()) {
            // 在 IO 线程上报可见条目的曝光
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val track = OnlineNoticeListShowTrack()
                    // Entry indexes are compared with the visible positions: with positions 2 to
                    // 4, entries 2, 3 and 4 add the ids of all their items to a single event.
                    list.forEachIndexed { index, onlineChunkUserModel ->
                        if (index >= firstCompletelyVisibleItemPosition
                            && index <= lastCompletelyVisibleItemPosition
                        ) {
                            onlineChunkUserModel.list.forEach { item ->
                                track.infos.add(
                                    OnlineNoticeListTrackItem(
                                        item.id.toString()
                                    )
                                )
                            }
                        }
                    }
                    Trackers.sendTrackData(track)
                } catch (e: Exception) {

                }
                // 回到主线程，无后续处理
                GlobalScope.launch(Dispatchers.Main) {

                }
            }
        }
    }

    private fun reportItemShowDelay() {
        // Delays the report by 300 ms, posted on the RecyclerView's message queue.
        findViewById<RecyclerView>(R.id.onlineRecyclerView).postDelayed({
            reportItemShow()
        }, 300)
    }
}
