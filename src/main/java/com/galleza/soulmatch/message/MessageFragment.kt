/*
 * Drives the message tab: a two-page ViewPager whose first page lists conversations from ImCenter
 * under a banner header and whose second page lists friends' conversations. MessagePagerAdapter
 * builds a TabHolder for each page and stores it in tabHolders by position, so refreshPage, the
 * page-change listener and findCurrentRecyclerView reach each page through that map.
 * ChatListAdapter diffs ConversationEntity lists with AsyncListDiffer, picks a row type from each
 * entity's contact_type JSON field, and binds a row only once it is attached to the window.
 * onViewCreated wires the observers, pager, notification hint and lucky ball entrance, then starts
 * a ticker and the family loop in the view lifecycle scope. onResume turns the message float view
 * off and onPause turns it back on.
 */
package com.galleza.soulmatch.message

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galleza.common.util.Logger2 as Logger
import com.galleza.common.util.ResourceUtil as ResUtils
import app.main.core.TabPage
import app.main.core.chat.ChatItemBinder
import app.main.core.notification.NotificationHelper
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.deep.R
import com.galleza.soulmatch.action.refreshFamilyConversation
import com.galleza.soulmatch.FamilyGroupChatActivity
import com.galleza.soulmatch.bean.FamilyConversationBean
import com.galleza.soulmatch.bean.GroupChatBean
import kotlinx.coroutines.channels.ticker
import com.galleza.soulmatch.AppConfigManager
import com.galleza.soulmatch.ImCenter
import com.galleza.soulmatch.ImCenter as ImComponent
import com.galleza.soulmatch.MessageFloatViewManager
import com.galleza.soulmatch.StrategyStatus
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.bean.BannerContent
import com.galleza.soulmatch.bean.ConversationBean
import com.galleza.soulmatch.bean.ConversationContactType
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.getJsonString
import com.galleza.soulmatch.online.view.OnlineNoticeView
import com.galleza.soulmatch.repository.online.UserOnlineNoticeHelper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.discover.DiscoverFilterDialog as SearchUserDialog
import com.galleza.soulmatch.util.getStatusBarHeight
import com.galleza.soulmatch.view.HomeBannerView
import com.galleza.soulmatch.view.SoulMatchListEmptyView
import com.galleza.soulmatch.viewmodel.BannerViewModel
import com.galleza.soulmatch.viewmodel.HomeViewModel
import com.cynorex.message.entity.ConversationEntity
import com.cynorex.network.RetrofitManager
import lib.app.feature.api.LuckyBallApi
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import androidx.core.view.isVisible
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ReceiveChannel
import java.util.ArrayList
import java.util.HashMap

/** How often the family row is asked again while the tab shows (every third time otherwise). */
private const val FAMILY_REFRESH_MS = 5_000L

/**
 * 聊天列表页
 */
class MessageFragment : BaseFragment(), TabPage {
    /**
     * Scoped to the hosting activity, so every fragment of that activity that asks
     * activityViewModels for a HomeViewModel gets the same instance; NewInstanceFactory needs
     * HomeViewModel to have a public no-argument constructor.
     */
    private val parentViewModel: HomeViewModel by activityViewModels { ViewModelProvider.NewInstanceFactory() }
    /**
     * Scoped to this fragment and built by BannerViewModelFactoryProvider; its bannerData is
     * observed in observeData, and it is loaded with 7 by both initConversation and
     * scrollAndReload.
     */
    private val bannerViewModel: BannerViewModel by viewModels(factoryProducer = BannerViewModelFactoryProvider)

    //当前tab view holders
    private val tabHolders = HashMap<Int, TabHolder>()

    /**
     * Long-click menu enabled; it backs the first page's RecyclerView and holds the banner header,
     * and its itemCount decides whether onTabSelected forces a refresh and whether onResume
     * reloads conversations.
     */
    val stickyChatAdapter = ChatListAdapter(true)
    /**
     * Long-click menu disabled; it backs the friends page's RecyclerView.
     */
    val plainChatAdapter = ChatListAdapter(false)

    /**
     * Assigned only when OnlineTab builds its view, so it stays null until page 0 is instantiated,
     * and the unread observer in observeData reaches it through a safe call.
     */
    private var onlineNoticeView: OnlineNoticeView? = null


    /** The family row's refresh ticks ([familyConversationLoop]). */
    var scrollJob: ReceiveChannel<Unit>? = null

    /** The family row's view, bound by [showFamilyChatDetail]. */
    private var familyRow: View? = null
    var forceRefresh = false
    var pageIndex = 0

    /**
     * Built on first access with requireContext(), so that first access must happen while the
     * fragment is attached. The ratio 3.2547169 is handed to the view as is, and the view starts
     * with an empty list until updateBanners supplies data.
     */
    private val bannerHeaderView: HomeBannerView by lazy {
        HomeBannerView(requireContext()).apply {
            type = "news"
            ratio = 3.2547169f
            setData(mutableListOf())
        }
    }


    /**
     * Looks only at the holder stored under key 0, which MessagePagerAdapter always fills with an
     * OnlineTab. It returns null before page 0 has been instantiated.
     */
    internal fun findCurrentRecyclerView(): RecyclerView? {
        val holder = tabHolders[0]
        return when (holder) {
            is OnlineTab -> holder.requireRecyclerView()
            else -> null
        }
    }


    /**
     * Caps the label at two digits: 150 gives "99+", 99 gives "99", and 0 gives "0".
     */
    private fun formatBadgeCount(count: Int): String {
        return if (count > 99) "99+" else count.toString()
    }

    /**
     * Loads banners with 7 and asks ImCenter for the conversations. The status callback adjusts
     * the empty view, and the result is observed with viewLifecycleOwner through
     * ConversationObserver, so updates stop when the view is destroyed.
     */
    private fun initConversation(
        refreshLayout: RefreshLayout,
        emptyView:
        SoulMatchListEmptyView
    ) {
        bannerViewModel.loadBannerData(7)
        ImCenter.loadConversations {
            when (it) {
                // A network error shows the error icon and title and clears the subtitle; EMPTY
                // shows the empty icon and texts; any other status leaves the empty view as it is.
                // The casts to Context need the fragment to still have its activity.
                StrategyStatus.NETWORK_ERROR -> {
                    emptyView.setEmptyIcon(AppCompatResources.getDrawable(activity as Context, R.drawable.ic_net_error))
                    emptyView.setTitle(ResUtils.getString(R.string.home_message_list_net_error_title))
                    emptyView.setSubTitle("")
                }
                StrategyStatus.EMPTY -> {
                    emptyView.setEmptyIcon(AppCompatResources.getDrawable(activity as Context, R.mipmap.ic_empty_intimacy))
                    emptyView.setTitle(ResUtils.getString(R.string.home_message_list_empty_title))
                    emptyView.setSubTitle(ResUtils.getString(R.string.home_message_list_empty_sub_title))
                }
                else -> {

                }
            }
            // Runs for every status, so the refresh header never stays spinning after a load,
            // whether it succeeded or not; 0 means no delay.
            refreshLayout.finishRefresh(0)
        }.observe(viewLifecycleOwner, ConversationObserver(this, emptyView))
    }


    /**
     * Needs a live view because of view!!; onTabSelected checks for this before calling. Only page
     * 0 is refreshed, and autoRefresh on its SmartRefreshLayout fires the refresh listener that
     * runs scrollAndReload.
     */
    override fun refreshPage() {
        forceRefresh = true
        val viewPager = view!!.findViewById<ViewPager>(com.galleza.soulmatch.R.id.messageViewPager)
        if (viewPager.currentItem == 0) {
            forceRefresh = true
            tabHolders[0]?.refresh()
        }
    }


    /**
     * Ties the banner's auto-play to page visibility, so it does not cycle while the tab is
     * hidden.
     */
    override fun onPageVisibleChanged(z: Boolean) {
        super.onPageVisibleChanged(z)
        if (z) {
            bannerHeaderView.startAutoPlay()
        } else {
            bannerHeaderView.stopAutoPlay()
        }
    }


    /**
     * itemCount here is only the size of the diffed conversation list, so an empty list forces
     * refreshPage. ImComponent is ImCenter imported under a second name, so both aliases reach the
     * same object.
     */
    override fun onTabSelected() {
        if (view == null)
            return
        if (stickyChatAdapter.itemCount <= 0) {
            refreshPage()
        }
        ImComponent.refresh()
    }

    /**
     * Adds the status bar height to the top padding so the content starts below the status bar
     * that ImmersionBar sets up in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message, container, false).apply {
            setPadding(paddingLeft, getStatusBarHeight(), paddingRight, paddingBottom)
        }
    }

    /**
     * The ticker channel is cancelled when the fragment is destroyed, not with its view; the loop
     * that reads it runs in the view lifecycle scope.
     */
    override fun onDestroy() {
        super.onDestroy()
        scrollJob?.cancel(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the search dialog, if one is held, when the view goes away.
        searchDialog?.dismiss()
    }

    /**
     * Pairs with onResume: the float view is off while this tab is resumed and back on once it
     * pauses.
     */
    override fun onPause() {
        super.onPause()
        MessageFloatViewManager.setEnabled(true)
    }


    /**
     * Runs on every view creation and resume, so the hint bar appears again as long as
     * notifications stay off. The close icon hides it only until the next call. A tap on the bar
     * goes to NotifyHintsClickListener with this fragment and the view.
     */
    private fun initNotifyHints(view: View) {
        if (!NotificationHelper.areNotificationsEnabled()) {
            view.findViewById<LinearLayout>(com.galleza.soulmatch.R.id.notification_hints).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(com.galleza.soulmatch.R.id.notification_hints).setOnClickListener(NotifyHintsClickListener(this, view))
            view.findViewById<ImageView>(com.galleza.soulmatch.R.id.notification_hints_hide).setOnClickListener {
                view.findViewById<LinearLayout>(com.galleza.soulmatch.R.id.notification_hints).visibility = View.GONE
            }
        } else {
            view.hideNotificationHints()
        }
    }


    /**
     * Returns early when there is no view. Conversations are reloaded with ResumeRefreshLogger
     * only when the list already has items; the first load comes from initConversation when page 0
     * is created.
     */
    override fun onResume() {
        super.onResume()
        if (view == null)
            return
        requireView().let {
            initNotifyHints(it)
            if (stickyChatAdapter.itemCount > 0) {
                ImCenter.refreshConversations(ResumeRefreshLogger)
            }
            // The family row is asked again on each resume; the loop's count starts over.
            refreshFamilyConversation()
            pageIndex = 0
            MessageFloatViewManager.setEnabled(false)
        }
    }

    /** The family row: my family's name and portrait, its last message, and a tap into its chat. */
    fun showFamilyChatDetail(family: FamilyConversationBean?, last: GroupChatBean?) {
        // Does nothing until a FamilyChatViewHolder has stored its itemView in familyRow, or when
        // the family has no info, so earlier content is left in place in both cases.
        val row = familyRow ?: return
        val info = family?.info ?: return
        row.findViewById<SafetySimpleDraweeView>(R.id.chatAvatar).setImageURI(info.portrait)
        row.findViewById<TextView>(R.id.chatNick).text = info.name
        // With sender nick "Ann" and text "hi" this gives "Ann: hi"; null text gives "Ann: ", and
        // no last message gives an empty line.
        row.findViewById<TextView>(R.id.chatLastMessage).text =
                last?.let { "${it.sendUser.nick}: ${it.typedContent.text.orEmpty()}" }.orEmpty()
        row.setOnClickListener { FamilyGroupChatActivity.Launcher(it.context, info, info.familyId).start() }
    }

    /**
     * Observers are set up before the pager creates its pages. ticker(FAMILY_REFRESH_MS) sends
     * Unit every 5000 ms on a channel that familyConversationLoop runs against in the view
     * lifecycle scope, so the loop stops with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            init()
        }
        observeData()
        initViewPager(view)
        initNotifyHints(view)
        refreshLuckyBallEntrance(view)
        scrollJob = ticker(FAMILY_REFRESH_MS)
        viewLifecycleOwner.lifecycleScope.launch { familyConversationLoop() }
    }

    /** Shows the lucky ball entrance, and plays it, when the server offers a ball to throw. */
    private fun refreshLuckyBallEntrance(view: View) {
        // The click listener is set every time, but the entrance is made visible only when the
        // request below reports show.
        view.findViewById<View>(com.galleza.soulmatch.R.id.luckyBallEntrance).setOnClickListener(LuckyBallClickListener(this))
        viewLifecycleOwner.lifecycleScope.launch {
            // success maps the response to data()?.show == true and onError maps any failure to
            // false. The result is compared with true, so a null result also leaves the entrance
            // hidden.
            val show = RetrofitManager.requestSync(LuckyBallApi::class.java, { refreshLuckyBallEntranceState() },
                    success = { it.data()?.show == true }, onError = { false })
            if (show == true) {
                view.findViewById<SVGAImageView>(com.galleza.soulmatch.R.id.luckyBallEntrance).visibility = View.VISIBLE
                startLuckyBallAnimation(view)
            }
        }
    }

    /**
     * The listener refreshes only the friends page (position 1) on selection; page 0 is refreshed
     * through refreshPage and its own pull-to-refresh.
     */
    private fun initViewPager(view: View) {
        view.findViewById<ViewPager>(com.galleza.soulmatch.R.id.messageViewPager).apply {
            adapter = MessagePagerAdapter()
            // The friends page asks for its list each time it is shown.
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    if (position == 1) tabHolders[1]?.refresh()
                }
            })
        }
    }

    private var searchDialog: SearchUserDialog? = null

    /**
     * Starts the SVGA animation first, then installs a callback that counts repeats. Only onRepeat
     * has a body; the other callbacks are empty.
     */
    private fun startLuckyBallAnimation(view: View) {
        view.findViewById<SVGAImageView>(com.galleza.soulmatch.R.id.luckyBallEntrance).startAnimation()
        // the animation is stopped after it has repeated this many times
        var remainingRepeats = 2
        view.findViewById<SVGAImageView>(com.galleza.soulmatch.R.id.luckyBallEntrance).setCallback(object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
            }

            override fun onRepeat() {
                // Starting from 2, the first repeat leaves 1 and the second leaves 0, which stops
                // the animation.
                remainingRepeats--
                if (remainingRepeats <= 0) {
                    view.findViewById<SVGAImageView>(com.galleza.soulmatch.R.id.luckyBallEntrance).stopAnimation()
                }
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        })
    }



    /**
     * Pull-to-refresh handler of page 0. It asks ImCenter to reload with the same empty-view
     * handling as initConversation, scrolls to the top when the list has items, and reloads the
     * banners with 7.
     */
    private fun scrollAndReload(view: RecyclerView, refreshLayout: RefreshLayout, emptyView: SoulMatchListEmptyView) {
        ImCenter.refreshConversations {
            when (it) {
                StrategyStatus.NETWORK_ERROR -> {
                    emptyView.setEmptyIcon(AppCompatResources.getDrawable(activity as Context, R.drawable.ic_net_error))
                    emptyView.setTitle(ResUtils.getString(R.string.home_message_list_net_error_title))
                    emptyView.setSubTitle("")
                }
                StrategyStatus.EMPTY -> {
                    emptyView.setEmptyIcon(AppCompatResources.getDrawable(activity as Context, R.mipmap.ic_empty_intimacy))
                    emptyView.setTitle(ResUtils.getString(R.string.home_message_list_empty_title))
                    emptyView.setSubTitle(ResUtils.getString(R.string.home_message_list_empty_sub_title))
                }
                else -> {
                }
            }
            refreshLayout.finishRefresh(0)
        }
        val itemCount = stickyChatAdapter.itemCount
        // Logs the list size and the RecyclerView scroll state (0 idle, 1 dragging, 2 settling)
        // before the scroll.
        Logger.d(formatLog("MessageFragment scroll before refresh: $itemCount, ${view.scrollState}"))
        if (itemCount > 0) {
            view.smoothScrollToPosition(0)
        }
        bannerViewModel.loadBannerData(7)
    }

    /**
     * With no banners the header keeps a 1 px height and full width (-1 is MATCH_PARENT), so it
     * collapses but stays in the list; otherwise it takes reallyHeight. A null list is passed on
     * as null, and a non-null one as a mutable copy.
     */
    private fun updateBanners(value: List<BannerContent>?) {
        if (value.isNullOrEmpty()) {
            bannerHeaderView.layoutParams.height = 1
            bannerHeaderView.layoutParams.width = -1
        } else {
            bannerHeaderView.layoutParams.width = -1
            bannerHeaderView.layoutParams.height = bannerHeaderView.reallyHeight
        }
        bannerHeaderView.setData(value?.toMutableList())
    }

    /**
     * Both observers are bound to viewLifecycleOwner. The unread observer ignores the emitted
     * value and reads UserOnlineNoticeHelper.onlineUnRead instead.
     */
    private fun observeData() {
        bannerViewModel.bannerData.observe(viewLifecycleOwner, Observer {
            updateBanners(it)
        })
        UserOnlineNoticeHelper.unreadNotice.observe(viewLifecycleOwner, Observer {
            onlineNoticeView?.setOnlineUnRead(UserOnlineNoticeHelper.onlineUnRead)
        })
    }

    /**
     * Each page's view is its own key object, which is why isViewFromObject compares the view with
     * the object.
     */
    inner class MessagePagerAdapter : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A fresh OnlineTab (page 0) or friends page (1) replaces whatever holder was stored under its
            // position each time the page is instantiated.
            val tab: TabHolder = if (position == 0) OnlineTab() else PMessageTab()
            tabHolders[position] = tab
            tab.create(container)
            val view = tab.contentView()
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            // Fixed at two pages, matching the 0 and 1 choices in instantiateItem and
            // getPageTitle.
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence =
            getString(if (position == 0) com.galleza.soulmatch.R.string.message_tab_chats else com.galleza.soulmatch.R.string.message_tab_friends)
    }

    /**
     * create must run before contentView, which throws IllegalStateException while view is null;
     * instantiateItem keeps this order.
     */
    abstract inner class TabHolder {
        protected var view: View? = null
        fun create(viewGroup: ViewGroup) {
            this.view = createView(viewGroup)
        }

        abstract fun createView(viewGroup: ViewGroup): View
        abstract fun refresh()

        fun contentView(): View {
            return view ?: throw IllegalStateException("view is null, plz invoke create")
        }
    }

    /**
     * First page: the chat list with the banner header, the online notice and the pull-to-refresh
     * that runs scrollAndReload.
     */
    inner class OnlineTab : TabHolder() {
        private lateinit var refreshLayout: SmartRefreshLayout
        private lateinit var recyclerView: RecyclerView
        private lateinit var emptyView: SoulMatchListEmptyView

        override fun refresh() {
            // A refresh before createView has run does nothing, because the lateinit layout is not
            // set yet.
            if (::refreshLayout.isInitialized) {
                refreshLayout.autoRefresh()
            }
        }

        override fun createView(viewGroup: ViewGroup): ViewGroup {
            return (LayoutInflater.from(viewGroup.context).inflate(R.layout.include_message_tab_online_notice, viewGroup, false) as ViewGroup)
                    .apply {
                        refreshLayout = findViewById(R.id.messageSmartRefreshLayout)
                        recyclerView = findViewById(R.id.messageRecyclerView)
                        emptyView = findViewById<SoulMatchListEmptyView>(R.id.messageEmptyView)
                                .also { v ->
                                    v.setTitle(ResUtils.getString(R.string.home_message_list_empty_title))
                                    v.setSubTitle(ResUtils.getString(R.string.home_message_list_empty_sub_title))
                                }
                        // The listener captures the layout, list and empty view of this page
                        // instance.
                        refreshLayout.setOnRefreshListener { scrollAndReload(recyclerView, refreshLayout, emptyView) }
                        recyclerView.layoutManager = LinearLayoutManager(viewGroup.context)
                        recyclerView.adapter = stickyChatAdapter
                        // The banner goes into the adapter's header container, which becomes
                        // adapter position 0.
                        stickyChatAdapter.addHeaderView(bannerHeaderView)
                        // Runs after the refresh layout and empty view are wired, since the load
                        // callback finishes the refresh and edits the empty view.
                        initConversation(refreshLayout, emptyView)
                        onlineNoticeView = findViewById(R.id.onlineNoticeView)
                        onlineNoticeView?.run {
                            val userEntity = UserModelRepositoryGlue.getInstance().currentUser
                            // Hidden when the current user's gender is 1 or the config switch is
                            // on; with no current user the gender test is false, so only the
                            // switch decides.
                            val hideOnlineNotice = userEntity?.gender == 1 || AppConfigManager.isSwitchOn()
                            this.isVisible =
                                    !hideOnlineNotice
                        }
                    }
        }

        /**
         * Throws UninitializedPropertyAccessException if called before createView has run.
         */
        fun requireRecyclerView() = recyclerView
    }

    /** The friends page: the conversations with the users the signed-in user shares intimacy with. */
    inner class PMessageTab : TabHolder() {
        /**
         * Set when createView runs, so it is null until the page has been built.
         */
        var refreshLayout: SmartRefreshLayout? = null

        /**
         * Calls autoRefresh only when refreshLayoutReference(this).get() returns a layout.
         */
        override fun refresh() {
            refreshLayoutReference(this).get()?.autoRefresh()
        }

        override fun createView(viewGroup: ViewGroup): View =
            LayoutInflater.from(viewGroup.context).inflate(com.galleza.soulmatch.R.layout.include_message_tab_friends, viewGroup, false).apply {
                val emptyView = findViewById<SoulMatchListEmptyView>(com.galleza.soulmatch.R.id.friendEmptyView)
                findViewById<RecyclerView>(com.galleza.soulmatch.R.id.friendRecyclerView).also {
                    it.layoutManager = LinearLayoutManager(viewGroup.context)
                    it.adapter = plainChatAdapter
                }
                refreshLayout = findViewById<SmartRefreshLayout>(com.galleza.soulmatch.R.id.friendRefreshLayout).apply {
                    // Each pull starts refreshIntimacyList on Dispatchers.IO in the view lifecycle
                    // scope, passing this tab, the layout that fired and the empty view.
                    setOnRefreshListener { layout ->
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { refreshIntimacyList(this, layout, emptyView) }
                    }
                }
            }
    }

    /**
     * canLongClick decides whether the long-press menu opens.
     */
    inner class ChatListAdapter(private val canLongClick: Boolean) : RecyclerView.Adapter<BaseChatViewHolder>() {
        private val headerViewType = -1
        private var headerLayout: LinearLayout? = null
        /**
         * Both callbacks compare with equals, so an entity whose fields change counts as a
         * different item and is replaced rather than updated in place.
         */
        private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<ConversationEntity>() {
            override fun areItemsTheSame(oldItem: ConversationEntity, newItem: ConversationEntity): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: ConversationEntity, newItem: ConversationEntity): Boolean {
                return oldItem == newItem
            }
        })
        private val stickText = ResUtils.getString(R.string.message_stick)
        private val cancelStickText = ResUtils.getString(R.string.message_cancel_stick)
        private val deleteText = ResUtils.getString(R.string.message_delete)
        private val deleteAllText = ResUtils.getString(R.string.message_delete_all)
        private val markAllReadText = ResUtils.getString(R.string.message_all_change_to_read)
        /**
         * Counts only the diffed conversations; the header container is not included.
         */
        override fun getItemCount(): Int {
            return differ.currentList.size
        }

        /**
         * Position 0 becomes the header type once a header exists. Otherwise contact_type is read
         * from the entity's extra JSON: "3" gives 3, while a missing field or a non-number gives
         * 1.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0 && headerLayout != null) {
                return headerViewType
            }
            val source = differ.currentList
            val item = source[position]
            val extra = item.extra
            return try {
                getJsonString(extra, "contact_type")?.let { Integer.parseInt(it) } ?: 1
            } catch (e: NumberFormatException) {
                1
            }

        }

        /**
         * Index -1 is out of range, so the header is appended after any existing ones.
         */
        fun addHeaderView(header: View): Int {
            return addHeaderView(header, -1)
        }


        /**
         * Creates a vertical container on first use with MATCH_PARENT width (-1), WRAP_CONTENT
         * height (-2) and a 1 px top margin. An out-of-range index is clamped to the end: with 2
         * children, index 5 becomes 2. Only the first header inserts adapter item 0, because later
         * headers go into the same container. A null header returns -1.
         */
        fun addHeaderView(header: View?, index: Int): Int {
            if (header == null) {
                return -1
            }
            var childCount: Int
            if (headerLayout == null) {
                headerLayout = LinearLayout(header.context)
                headerLayout!!.orientation = LinearLayout.VERTICAL
                val params = LinearLayout.LayoutParams(-1, -2)
                params.topMargin = 1
                headerLayout!!.layoutParams = params
            }
            childCount = headerLayout!!.childCount
            var mIndex = index
            if (mIndex < 0 || mIndex > childCount) {
                mIndex = childCount
            }

            headerLayout!!.addView(header, mIndex)
            val count = headerLayout!!.childCount
            if (count == 1) {
                notifyItemInserted(0)
            }
            return mIndex
        }

        fun getListDiffer() = differ

        /**
         * Pin or unpin is offered only for non-official contacts, unpin when stick is 1. Delete,
         * delete all and mark all read are always offered.
         */
        private fun itemLongClick(bean: ConversationBean, position: Int) {
            if (!canLongClick) {
                return
            }
            val list = ArrayList<CharSequence>()
            if (!bean.getContactUser().isOfficial()) {
                list.add(
                        if (bean.stick == 1)
                            cancelStickText
                        else
                            stickText
                )
            }
            list.add(deleteText)
            list.add(deleteAllText)
            list.add(markAllReadText)
            IkBottomSheetDialog.MenuTitleBuilder(requireActivity()).run {
                setItems(list) { _, _, which, _ ->
                    when (list[which]) {
                        stickText -> ImCenter.setConversationStick(bean, true)
                        cancelStickText -> ImCenter.setConversationStick(bean, false)
                        deleteText -> ImCenter.deleteConversation(bean)
                        deleteAllText -> ImCenter.deleteAllConversations()
                        markAllReadText -> ImCenter.markAllConversationsRead()
                    }
                    null
                }

                setCancelButton(resources.getString(R.string.cancel), null)
                create().show()
            }
        }


        /**
         * The FAMILY contact type gets the family layout, the header type wraps the single header
         * container, and every other type, including the fallback 1, gets a normal chat row whose
         * long press goes to itemLongClick.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseChatViewHolder {
            return when (viewType) {
                ConversationContactType.FAMILY.value -> {
                    FamilyChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_list_family, parent, false))
                }
                headerViewType -> {
                    HeaderViewHolder(headerLayout as View)
                }
                else -> {
                    ChatListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_list, parent, false), { v, pos ->
                        itemLongClick(v, pos)
                    })
                }
            }

        }

        /**
         * Binding happens here, once a holder is attached and its adapterPosition is within 0
         * until itemCount. Header holders are skipped because they are neither family nor chat
         * rows.
         */
        override fun onViewAttachedToWindow(holder: BaseChatViewHolder) {
            if (holder.adapterPosition >= 0 && holder.adapterPosition < itemCount) {
                if (holder is FamilyChatViewHolder) {
                    val bind = differ.currentList[holder.adapterPosition]
                    holder.bindData(bind)
                } else if (holder is ChatListViewHolder) {
                    val bind = differ.currentList[holder.adapterPosition]
                    holder.bindData(bind)
                }
            }
        }

        /**
         * A holder bound while detached is skipped here and filled in by onViewAttachedToWindow
         * later; an attached holder is filled in at once.
         */
        override fun onBindViewHolder(holder: BaseChatViewHolder, position: Int) {
            if (!holder.itemView.isAttachedToWindow) {
                return
            }
            onViewAttachedToWindow(holder)
        }

        /**
         * AsyncListDiffer computes the diff off the main thread and dispatches the changes on the
         * main thread; a newer submission replaces a pending one.
         */
        fun submitList(list: List<ConversationEntity>) {
            differ.submitList(list)
        }
    }


    abstract class BaseChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * conversation stays null until bindData's conversion finishes. Until then a tap is ignored,
     * and a long press still returns true, so it is consumed.
     */
    inner class ChatListViewHolder(itemView: View, longClickListener: (ConversationBean, Int) -> Unit) : BaseChatViewHolder(itemView) {

        private val itemBinder = ChatItemBinder(itemView)
        var conversation: ConversationBean? = null
        private var unread = 0
        private var lastMessage: String? = null
        private var bindJob: Job? = null

        init {
            itemView.setOnLongClickListener {
                conversation?.let {
                    longClickListener.invoke(it, adapterPosition)
                }
                true
            }

            itemView.setOnClickListener {
                val bean = conversation ?: return@setOnClickListener
                // The read mark is sent once per bind, when the bound unread count is above 0. The
                // conversation is opened on every tap.
                if (unread > 0) {
                    unread = 0
                    ImCenter.markConversationRead(bean)
                }
                ImCenter.openConversation(itemView.context, bean)
            }
        }

        fun bindData(conversationEntity: ConversationEntity) {
            // The entity is converted on the Dispatchers.Default dispatcher. Only the result is applied on
            // Main. The job belongs to the fragment's lifecycleScope, not to the view lifecycle. A rebind
            // cancels the row's earlier conversion, so its late result can't overwrite the new one.
            bindJob?.cancel()
            bindJob = lifecycleScope.launch(Dispatchers.Default) {
                val bean = ConversationBean.convertToConversationBean(conversationEntity)
                withContext(Dispatchers.Main) {
                    conversation = bean
                    unread = bean.unreadCount
                    itemBinder.bind(bean)
                }
            }
        }
    }

    inner class HeaderViewHolder(heaLayout: View) : BaseChatViewHolder(heaLayout)

    /**
     * Each bind stores this row as familyRow, so the most recently bound family row is the one
     * showFamilyChatDetail fills; the entity is then passed on to bindFamilyChatData with this
     * fragment.
     */
    inner class FamilyChatViewHolder(itemView: View) : BaseChatViewHolder(itemView) {
        fun bindData(conversationEntity: ConversationEntity) {
            familyRow = itemView
            bindFamilyChatData(this@MessageFragment, conversationEntity)
        }


    }


}
