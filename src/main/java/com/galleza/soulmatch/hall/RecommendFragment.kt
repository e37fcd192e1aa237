/*
 * Shows a grid of recommended users for the signed-in user. The grid is filled first from a
 * per-user, per-gender JSON cache and then from a network request. Each change to the user's
 * profile sets the gender and column count, wires up the list and pull-to-refresh, and starts a
 * forced load. Pull-to-refresh, refresh() and the filter dialog all go through load, where
 * loadAllowed lets only one request run at a time. Every result passes through onDataArrival,
 * which swaps the adapter items, toggles the empty view and schedules reportDiscoverItemShow to
 * send the fully visible items to tracking.
 */
package com.galleza.soulmatch.hall

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2
import com.galleza.common.util.ListUtil
import com.galleza.common.util.ResourceUtil as ResUtil
import com.galleza.common.util.StatusBarUtil
import app.main.core.RefreshableTab
import app.main.core.adapter.RecommendAdapter
import app.main.core.api.RecommendService
import app.main.core.cache.CacheStore
import app.main.core.report.TrackLog
import app.main.core.track.sender.TrackSender
import com.galleza.deep.R
import com.galleza.soulmatch.MiddleGroundComponent
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.discover.DiscoverFilterDialog
import com.galleza.soulmatch.discover.track.DiscoverItemData
import com.galleza.soulmatch.discover.track.DiscoverItemShowTrack
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.model.UserRecommendBean
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.util.getGson
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.galleza.soulmatch.util.toJson2
import com.galleza.soulmatch.view.SoulMatchListEmptyView
import com.google.gson.reflect.TypeToken
import com.quavatro.ingkee.base.ui.recycleview.SafeGridLayoutManager
import com.quavatro.ingkee.mechanism.config.InkeConfig
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.min

class RecommendFragment : com.galleza.soulmatch.base.BaseFragment(), RefreshableTab {
    private val adapter by lazy { RecommendAdapter() }
    private var layoutManager: SafeGridLayoutManager? = null
    /**
     * Guard that lets only one load run at a time. load sets it false before requesting, and the
     * success, third and null-error callbacks set it back to true. While it is false, any further
     * load call returns at once.
     */
    private var loadAllowed = true
    /**
     * Becomes true after the first forced arrival. Together with preCount, it decides whether a
     * forced update schedules an exposure report.
     */
    private var hasShownData = false
    /**
     * Holds the last forced network list as JSON under "uid_gender" keys, so an empty list can be
     * filled before the network answers.
     */
    private var cache = CacheStore("mainTabCache")
    /**
     * Viewer gender taken from the user profile, or 3 when it is unknown. The filter dialog sets
     * it to 1 - picked, so picking 2 gives -1. It is also part of the cache key and the track
     * payload.
     */
    var gender = 3
    /**
     * Kept as one instance so removeCallbacks can cancel a pending report before another one is
     * posted.
     */
    private val reportRunnable = Runnable { reportDiscoverItemShow() }
    /**
     * Remembered so setupRecyclerView can remove the previous listener before adding a new one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun refresh() {
        // autoRefresh runs the refresh listener set in setupRefreshLayout, which calls load(true).
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    override fun loadIfEmpty() {
        if (isDetached) {
            return
        }
        // Does nothing before the view exists or when items are already shown.
        if (view != null && adapter.itemCount <= 0) {
            load(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            ImmersionBar.with(it).apply {
                statusBarDarkFont(true)
                init()
            }
        }
        initView()
    }

    private fun showEmptyTitle() {
        requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).setTitle(ResUtil.getString(R.string.home_index_list_empty_title))
    }

    private fun showLoading() {
        // The frame animation starts only when the drawable is an AnimationDrawable, but the view
        // is made visible either way.
        view?.findViewById<ImageView>(R.id.loadingView)?.let { iv ->
            (iv.drawable as? AnimationDrawable)?.start()
            iv.visibility = View.VISIBLE
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // initView's observer can call this on every profile change. Removing the old listener
        // keeps it to one report per idle scroll state.
        scrollListener?.let { requireView().findViewById<RecyclerView>(R.id.recyclerView).removeOnScrollListener(it) }
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Logger2.d(formatLog("onScrollStateChanged:$newState"))
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> reportDiscoverItemShow()
                    else -> {
                    }
                }
            }
        }
        scrollListener = listener
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(listener)
    }

    private fun setupRefreshLayout() {
        // Load more stays off, so the layout never reaches onLoadMore and only pull-to-refresh
        // drives loads.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this::onRefresh)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this::onLoadMore)
    }

    private fun initView() {
        val glue = UserModelRepositoryGlue.of(UserManager.ins().uid())
        // Runs on each profile change while the view lives. Column count and list setup follow the
        // latest gender, and every change triggers a forced reload.
        glue.observeUser(viewLifecycleOwner, object : Observer<UserModelWrapper?> {
            override fun onChanged(t: UserModelWrapper?) {
                val gender = t?.user?.gender ?: 3
                this@RecommendFragment.gender = gender
                // Gender 1 gives a two-column grid; 0, 3 or any other value gives three columns.
                layoutManager = SafeGridLayoutManager(context, if (this@RecommendFragment.gender == 1) 2 else 3)
                setupRecyclerView()
                setupRefreshLayout()
                showEmptyTitle()
                showLoading()
                onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
            }
        })

        // The title bar opens the filter: the gender it picks is the one the list asks for.
        requireView().findViewById<TextView>(R.id.titleBar).setOnClickListener {
            DiscoverFilterDialog(requireActivity()).apply {
                // Maps the current gender to the dialog's choice: 0 shows 1, 1 shows 0, and
                // anything else, including the default 3, shows 2.
                selectedGender = when (gender) { 0 -> 1; 1 -> 0; else -> 2 }
                genderListener = { picked -> gender = 1 - picked; load(true) }
            }.show()
        }

        // top状态bar margin
        (requireView().findViewById<TextView>(R.id.titleBar).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            StatusBarUtil.getStatusBarHeight(context)
    }

    /**
     * With force true the new list replaces the old one and the grid scrolls to the top. With
     * force false, generated tokens are numbered after the current items. Returns without effect
     * when there is no view, the fragment is detached or a request is in flight.
     */
    fun load(force: Boolean) {
        view?.let {
            if (isDetached) {
                return
            }
            if (!loadAllowed) {
                return
            }
            loadAllowed = false

            // 如果没有数据
            if (adapter.itemCount <= 0) {
                // The cache is read and parsed on IO. An unreadable string is caught and gives
                // null, and nothing is shown from the cache.
                lifecycleScope.launch(Dispatchers.IO) {
                    val cacheConfig = cache.getString(UserManager.ins().uid().toString() + "_" + gender, "")
                    val type = object : TypeToken<List<UserRecommendBean>>() {}.type
                    val list = try {
                        getGson().fromJson<List<UserRecommendBean>>(cacheConfig, type)
                    } catch (e: Exception) {
                        if (InkeConfig.isDebugPkg) Logger2.f(e.toString())
                        null
                    }
                    if (list != null) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            Logger2.d(formatLog("recommend from cache:${adapter.itemCount}"))
                            // Rechecked on Main because the network result may have filled the
                            // list while the cache was being read. Cached data never overwrites
                            // it.
                            if (adapter.itemCount <= 0) {
                                onDataArrival(list, false)
                            }
                        }
                    }
                }
            }

            reqSupervisorScopeDefaults(RecommendService::class.java, {
                // 0 and 1 swap, any other gender asks for -1
                val targetGender = when (gender) {
                    0 -> 1
                    1 -> 0
                    else -> -1
                }
                getRecommendUsers(targetGender)
            }, { result ->
                Logger2.d(formatLog("recommend from net:${result.data?.users?.size}"))
                // When the response has no users list, the current adapter items are passed on
                // instead.
                val data = result.data?.users?.let { users ->
                    val list = users.filter {
                        // Drops users of the viewer's own gender.
                        gender == -1 || it.gender != gender
                    }
                    // When appending, token indexes continue from the shown items. With 12 items
                    // and force false, the third filtered user gets index 2 + 12 = 14; on force,
                    // indexes start at 0.
                    val start = if (force) {
                        0
                    } else {
                        adapter.itemCount
                    }
                    // give every item without a token a generated one
                    list.forEachIndexed { i, bean ->
                        if (bean.token.isNullOrBlank()) {
                            bean.token = MiddleGroundComponent.createToken("discRec", (i + start).toString())
                            // A generated token comes with an empty expr; both are later passed to
                            // TrackLog.logItemShow.
                            bean.expr = ""
                        }
                    }
                    list
                } ?: adapter.getItems()

                Logger2.d(formatLog("recommend from filter net:${adapter.itemCount}"))
                onDataArrival(data, force)
                loadAllowed = true
                Logger2.d(formatLog("recommend from arrival:${loadAllowed}"))

                // Only a forced, non-empty result is written, keyed by the current gender, so an
                // empty response never replaces a cached list.
                lifecycleScope.launch(Dispatchers.IO) {
                    if (force && data.isNotEmpty()) {
                        val key = UserManager.ins().uid().toString() + "_" + gender
                        cache.putString(key, false, data.toJson2())
                    }
                }
            }, {
                // This callback delivers the current items again and releases the guard.
                onDataArrival(adapter.getItems(), force)
                loadAllowed = true
            }, {
                // onError
                if (it == null) {
                    hideLoading()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
                        if (isLoading) {
                            finishLoadMore()
                        } else if (isRefreshing) {
                            finishRefresh(0)
                        }
                    }
                    requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).setEmptyIcon(AppCompatResources.getDrawable(activity as Context, R.drawable.ic_net_error))
                    requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).setTitle(ResUtil.getString(R.string.home_message_list_net_error_title))
                    requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).setSubTitle("")
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                    requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).visibility = View.VISIBLE
                    loadAllowed = true
                }
            })
        }
    }

    /**
     * 数据获取
     */
    fun onDataArrival(list: List<UserRecommendBean>, force: Boolean, skipEmpty: Boolean = false) {
        // The refresh header or load-more footer is closed before the same-list check, so a
        // repeated result still ends the spinner.
        hideLoading()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            if (isLoading) {
                finishLoadMore()
            } else if (isRefreshing) {
                finishRefresh(0)
            }
        }
        // A non-empty list that ListUtil.isSame matches with the shown items leaves the adapter,
        // scroll position and empty view untouched.
        if (list.isNotEmpty() && ListUtil.isSame(list, adapter.getItems())) {
            return
        }
        val preCount = adapter.itemCount
        // The adapter's return value, not list.isEmpty(), chooses between the empty view and the
        // list below.
        val isEmpty = adapter.updateItems(list, force, skipEmpty)
        if (force) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)

            // A forced update reports after 300 ms when it replaces existing items or is the first
            // forced update. A forced update onto an empty list after data has been shown does not
            // report. Any pending report is cancelled first, so only one fires.
            if (preCount > 0 || !hasShownData) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).removeCallbacks(reportRunnable)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).postDelayed(reportRunnable, 300)
            }
            hasShownData = true
        }

        if (isEmpty) {
            requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).setEmptyIcon(AppCompatResources.getDrawable(activity as Context, R.drawable.ic_index_empty))
            requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).setTitle(ResUtil.getString(R.string.home_index_list_empty_title))
            requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).setSubTitle("")
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            // Both branches mark no more data and keep load more off, so the footer never appears.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            requireView().findViewById<SoulMatchListEmptyView>(R.id.emptyView).visibility = View.INVISIBLE
        }
    }


    private fun onRefresh(refreshLayout: RefreshLayout) {
        load(true)
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
    }

    fun reportDiscoverItemShow() {
        if (!isAdded) return;
        if (view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
            // No report while isRefreshing is true or the list is empty.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing || adapter.itemCount <= 0) {
                return
            }
            // Only completely visible items count. An index of -1, from no fully visible item or
            // no layout manager, ends the report below.
            var firstIndex = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
            var lastIndex = layoutManager?.findLastCompletelyVisibleItemPosition() ?: -1
            Logger2.d("DiscoverListFragment.reportDiscoverItemShow():$firstIndex, $lastIndex")
            if (lastIndex < 0 || firstIndex < 0) {
                return
            }
            // lastIndex is made exclusive and clamped to itemCount. With first 3, last 8 and 8
            // items, this calls subItems(3, 8).
            val list = adapter.subItems(firstIndex, min(++lastIndex, adapter.itemCount)).toList()
            if (list.isEmpty()) {
                return
            }
            // Sent on a coroutine not tied to the fragment, and any exception while building or
            // sending is dropped. Positions are 1-based in DiscoverItemData and 0-based in
            // TrackLog.logItemShow: the item at index 3 is "4" and 3.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val track = DiscoverItemShowTrack(gender = gender.toString())
                    list.forEachIndexed { i, item ->
                        track.infos.add(DiscoverItemData(item.id.toString(), (firstIndex + i + 1).toString()))
                        TrackLog.logItemShow("discRec", item.id.toString(), firstIndex + i, item.token, item.expr)
                    }
                    TrackSender.send(track)
                } catch (e: Exception) {
                }
                GlobalScope.launch(Dispatchers.Main) {
                }
            }
        }
    }

    private fun hideLoading() {
        view?.findViewById<ImageView>(R.id.loadingView)?.let { iv ->
            if (!iv.isShown) {
                return
            }
            (iv.drawable as? AnimationDrawable)?.stop()
            iv.visibility = View.INVISIBLE
        }
    }
}
