/*
 * Shows video appointment entries from VideoDateMainPageViewModel in a two-column grid, with
 * pull-to-refresh and load-more driven by a SmartRefreshLayout. The view model's data LiveData
 * emits a pair of a load-more flag and a list, which the fragment routes either to appendItems
 * with finishLoadMore or to setItems with finishRefresh. User-model updates decide whether the
 * date setting and prepare controls are shown and wired, and the dateStatus LiveData picks the
 * date button image and text. Each item's date button checks call state and camera and microphone
 * permissions before calling VideoDateMainPageViewModel.dateUser, whose callbacks track the
 * outcome and open a call screen or show an error.
 */
package com.galleza.soulmatch.link.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.common.PageCallback
import app.main.common.PermissionCallback
import com.galleza.common.util.CoroutineViewBinder
import app.link.call.VideoAppointmentApi
import app.link.tracking.LinkTracker as VideoTracker
import com.galleza.common.util.UserManager
import com.galleza.common.util.DialogUtil
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ToastUtils
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoDateDetailActivity
import com.galleza.soulmatch.link.VideoDateSettingActivity
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.link.model.VideoAppointmentInfoBean
import com.galleza.soulmatch.link.track.VideoDateCheckInfoTrack
import com.galleza.soulmatch.link.track.VideoDateDateLaunchTrack
import com.galleza.soulmatch.link.track.VideoDateDateLaunchTrackFail
import com.galleza.soulmatch.link.track.VideoDateDateShowTrack
import com.galleza.soulmatch.link.track.VideoDateDateStartTrack
import com.galleza.soulmatch.link.view.VideoDateFilterDialog
import com.galleza.soulmatch.link.viewmodel.VideoDateMainPageViewModel
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.repository.utils.toUserModel
import com.galleza.soulmatch.user.charge.UserChargeDialog
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.util.reqViewModelScopeDefaults
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_video_date.*
import kotlinx.android.synthetic.main.item_video_date.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoDateFragment : BaseFragment(), PageCallback, PermissionCallback {

    /**
     * The view model is created through ViewModelFactory below, and the viewModel property reads
     * through this delegate.
     */
    private val viewModelDelegate = viewModels<VideoDateMainPageViewModel> {
        ViewModelFactory()
    }

    /**
     * autoRefresh fires the refresh listener set in initWidget, so reselecting the tab scrolls to
     * the top and then reloads through loadFirst(1).
     */
    override fun onTabReselected() {
        super.onTabReselected()
        videoDateRecyclerView.scrollToPosition(0)
        videoDateSmartRefreshLayout.autoRefresh()
    }

    override fun onPermissionsDenied(perms: MutableList<String>) {
        // The toast appears only when at least one denied permission is RECORD_AUDIO or CAMERA;
        // any other denial is ignored here.
        if (perms.firstOrNull { it == Manifest.permission.RECORD_AUDIO || it == Manifest.permission.CAMERA } != null) {
            ToastUtils.show("请打开相机权限和麦克风权限")
        }
    }

    override fun onPermissionsGranted(perms: MutableList<String>) {
        super.onPermissionsGranted(perms)
    }

    override fun onPageShown() {
        super.onPageShown()
    }

    private val viewModel: VideoDateMainPageViewModel by viewModelDelegate

    /**
     * The factory ignores modelClass and returns a new VideoDateMainPageViewModel with an
     * unchecked cast, which matches only because the delegate above asks for that class.
     */
    private class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return VideoDateMainPageViewModel() as T
        }
    }

    /**
     * Reads synthetic view properties, so it runs from onViewCreated once the layout is inflated
     * and before the first loadFirst call.
     */
    private fun initWidget() {
        val smartRefreshLayout = videoDateSmartRefreshLayout
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh makes the same call as the first load in onViewCreated, so a
                // refresh emits a non-load-more result that replaces the grid.
                viewModel.loadFirst(1)
            }
        })
        smartRefreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                viewModel.loadMore()
            }
        })
        // The data observer below keeps this adapter instance, so every later emission goes into
        // the same list.
        val recyclerViewAdapter = VideoDateAdapter()
        videoDateRecyclerView.run {
            adapter = recyclerViewAdapter
            layoutManager = GridLayoutManager(requireContext(), 2)
        }
        // Load-more results are appended after duplicate removal, and any other result replaces
        // the list and updates the empty view; for example, a refresh with an empty list clears
        // the grid and shows the empty view.
        viewModel.data.observe(viewLifecycleOwner) { dataWithMore ->
            dataWithMore?.let {
                val (isLoadMore, data) = it
                Logger2.info(formatLog("videoDate dataUpdate isLoadMore: $isLoadMore, listSize: ${data.size}"))
                if (isLoadMore) {
                    smartRefreshLayout.finishLoadMore()
                    recyclerViewAdapter.appendItems(data)
                } else {
                    smartRefreshLayout.finishRefresh()
                    // INVISIBLE rather than GONE keeps the empty view's space in the layout when
                    // the list has items.
                    videoDateEmptyView.visibility = if (data.isEmpty()) View.VISIBLE else View.INVISIBLE
                    recyclerViewAdapter.setItems(data)
                }
            }
        }
        videoDateFilter.setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
            val job = GlobalScope.launch(Dispatchers.Main) {
                Logger2.info(formatLog("videoDate filter click"))
                // The dialog is given the same view model the grid observes.
                VideoDateFilterDialog(requireActivity(), viewModel).show()
            }
            CoroutineViewBinder.bind(job, view)
        }
        viewModel.hasMore.observe(viewLifecycleOwner) {
            it?.let {
                // When hasMore is false, load-more is disabled, so onLoadMore stops firing until a
                // later emission turns it back on.
                videoDateSmartRefreshLayout?.setEnableLoadMore(it)
            }
        }
        // Runs on each user-model emission and sets the click listeners again each time;
        // setOnClickListener replaces the earlier listener, so handlers do not pile up.
        UserModelRepositoryGlue.instance.observeUserModel(viewLifecycleOwner, Observer<UserModelWrapper> { userModel ->
            Logger2.info(formatLog("videoDate userInfo back"))
            if (userModel != null) {
                val user = userModel.user ?: return@Observer
                val dateSetting = videoDateSetting
                val prepareLayout = videoDatePrepare
                // Any gender other than 1 sets isBoy to false and shows both controls; gender 1
                // takes the else branch, which hides them and removes their listeners.
                if (user.gender != 1) {
                    viewModel.isBoy = false
                    dateSetting.visibility = View.VISIBLE
                    prepareLayout.visibility = View.VISIBLE
                    dateSetting.setOnClickListener { view ->
                        if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
                        val job = GlobalScope.launch(Dispatchers.Main) {
                            // The loading dialog is shown before the request and dismissed by the
                            // last lambda passed below.
                            val loadingDialog = IkLoadingDialog.Builder(requireContext()).show()
                            // By their bodies, the four lambdas run precheck, open the settings
                            // screen, show result.errorMsg in an alert, and dismiss the loading
                            // dialog.
                            this@VideoDateFragment.reqViewModelScopeDefaults(
                                VideoAppointmentApi::class.java,
                                {
                                    precheck()
                                },
                                {
                                    VideoDateSettingActivity.Launcher().start(requireContext())
                                },
                                { result ->
                                    val dialog = IkAlertDialog.Builder(requireContext())
                                    // A null errorMsg is shown as an empty message, not skipped.
                                    dialog.setMessage(result.errorMsg ?: "", 1)
                                    dialog.setPositiveButton("知道了", DialogInterface.OnClickListener { dialog, which ->
                                        dialog.dismiss()
                                    })
                                    dialog.show()
                                },
                                {
                                    DialogUtil.safeDismiss(loadingDialog)
                                }
                            )
                        }
                        CoroutineViewBinder.bind(job, view)
                    }
                    prepareLayout.setOnClickListener { view ->
                        if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
                        val job = GlobalScope.launch(Dispatchers.Main) {
                            // Any code other than 101002 shows errMsg in an alert; 101002 opens
                            // the settings screen instead of showing a dialog.
                            viewModel.toggleDate { code, errMsg ->
                                if (code != 101002) {
                                    val dialog = IkAlertDialog.Builder(requireContext())
                                    dialog.setMessage(errMsg, 1)
                                    dialog.setPositiveButton("知道了", DialogInterface.OnClickListener { dialog, which ->
                                        dialog.dismiss()
                                    })
                                    dialog.show()
                                } else {
                                    VideoDateSettingActivity.Launcher().start(requireContext())
                                }
                            }
                        }
                        CoroutineViewBinder.bind(job, view)
                    }
                } else {
                    viewModel.isBoy = true
                    dateSetting.visibility = View.GONE
                    // The setting view is GONE and gives up its space, while the prepare layout is
                    // INVISIBLE and keeps its space.
                    prepareLayout.visibility = View.INVISIBLE
                    // Removing the listeners means that if a later emission moves the user into
                    // this branch, the earlier taps stop doing anything.
                    dateSetting.setOnClickListener(null)
                    prepareLayout.setOnClickListener(null)
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_date, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The date status is fetched on every resume, so coming back from the settings screen
        // refreshes the date image and text.
        viewModel.getDateStatus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
        viewModel.loadFirst(1)
        // UN_START and PUNISHMENT both show the start image, and DATING shows the end image; any
        // other state keeps the current image, but the text is still updated.
        viewModel.dateStatus.observe(viewLifecycleOwner) { status ->
            status?.let {
                val (state, stateText) = it
                when (state) {
                    VideoDateMainPageViewModel.VideoDateStatus.UN_START->videoDateDateImage.setImageResource(R.mipmap.ic_video_date_start_date)
                    VideoDateMainPageViewModel.VideoDateStatus.DATING->videoDateDateImage.setImageResource(R.mipmap.ic_video_date_end_date)
                    VideoDateMainPageViewModel.VideoDateStatus.PUNISHMENT->videoDateDateImage.setImageResource(R.mipmap.ic_video_date_start_date)
                    else -> {}
                }
                videoDateDateText.text = stateText
            }
        }
    }

    inner class VideoDateAdapter :
        RecyclerView.Adapter<VideoDateItem>() {

        val items = arrayListOf<VideoAppointmentInfoBean>()

        /**
         * New items are checked with contains, so equality of the bean decides duplicates, and
         * each item costs a scan of the current list. Example: items [A, B] and data [B, C] give
         * newItems [C], inserted at index 2 with notifyItemRangeInserted(2, 1). Items are compared
         * only against the existing list, so an item that appears twice in data is added twice.
         */
        fun appendItems(data: List<VideoAppointmentInfoBean>) {
            val newItems = mutableListOf<VideoAppointmentInfoBean>()
            for (item in data) {
                if (!items.contains(item)) {
                    newItems.add(item)
                }
            }
            // When nothing is new, the method returns without notifying the adapter.
            if (newItems.isEmpty()) {
                return
            }
            val insertIndex = items.size
            items.addAll(newItems)
            notifyItemRangeInserted(insertIndex, newItems.size)
        }

        override fun onBindViewHolder(holder: VideoDateItem, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoDateItem =
            VideoDateItem(
                LayoutInflater.from(parent.context).inflate(R.layout.item_video_date, parent, false)
            )

        /**
         * Full replacement: clears the list, copies data in, and rebinds every visible row through
         * notifyDataSetChanged.
         */
        fun setItems(data: List<VideoAppointmentInfoBean>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }
    }

    inner class VideoDateItem(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Child views are looked up once per holder from the item_video_date layout and reused on
         * every bind.
         */
        val cover = view.videoDateCover
        val nameView = view.videoDateName
        val infoView = view.videoDateInfo
        val dateButton = view.videoDateStartLink

        /**
         * Holders are recycled, so every bind sets the text and image again, replaces both click
         * listeners, and sends the show track again, once for each time a row is bound.
         */
        fun bind(bean: VideoAppointmentInfoBean) {
            cover.setImageURI(bean.cover)
            // Name, age and location come from the user model built from bean.userId, not from the
            // bean itself.
            val user = bean.userId.toUserModel()
            nameView.text = user.nick.ellipsize(7)
            infoView.text = "${user.age()}岁 | ${user.location}"
            cover.setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
                val job = GlobalScope.launch(Dispatchers.Main) {
                    // Opens the detail screen first, then sends the check-info track with the
                    // current uid and the bean id.
                    VideoDateDetailActivity.Launcher().start(requireContext(), bean)
                    val uid = UserManager.ins().uid
                    bean.apply {
                        VideoTracker.track(VideoDateCheckInfoTrack(uid, id))
                    }
                }
                CoroutineViewBinder.bind(job, view)
            }
            dateButton.setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
                val job = GlobalScope.launch(Dispatchers.Main) {
                    // When LinkAlertManager is not idle or a one-to-one match is active, the tap
                    // does nothing and sends no track.
                    if (LinkAlertManager.instance.isIdle() && !VideoLinkOne2OneActivity.isInMatch()) {
                        val uid = UserManager.ins().uid
                        bean.apply {
                            // The start track is sent before the permission check, so it is
                            // recorded even when the tap ends in a permission request.
                            VideoTracker.track(VideoDateDateStartTrack(uid, id, "date_hall", cover, title, type.toString()))
                        }
                        // If the fragment has no activity, neither the date request nor the
                        // permission request is made.
                        activity?.let { activity ->
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                // Only with both permissions granted does dateUser run in the
                                // fragment's lifecycleScope, with this holder's dateSuccess and
                                // dateFail as callbacks.
                                VideoDateMainPageViewModel.dateUser(
                                    lifecycleScope,
                                    bean,
                                    this@VideoDateItem::dateSuccess,
                                    this@VideoDateItem::dateFail
                                )
                            } else {
                                // Asks for both permissions with request code 2; nothing here
                                // retries dateUser after the grant, since onPermissionsGranted
                                // only calls super.
                                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), 2)
                            }
                        }
                    }
                }
                CoroutineViewBinder.bind(job, view)
            }
            val uid = UserManager.ins().uid
            bean.apply {
                VideoTracker.track(VideoDateDateShowTrack(uid, id, cover, title, type.toString()))
            }
        }

        /**
         * Sends the launch track and then starts VideoLinkOne2OneActivity with the bean id and the
         * fixed arguments 1 and 3.
         */
        private fun dateSuccess(bean: VideoAppointmentInfoBean) {
            val uid = UserManager.ins().uid
            bean.apply {
                VideoTracker.track(VideoDateDateLaunchTrack(uid, id, "date_hall", cover, title, type.toString()))
            }
            VideoLinkOne2OneActivity.Starter().startChecked(requireActivity(), bean.id, 1, 3)
        }

        /**
         * A code of 5 shows a toast and opens UserChargeDialog with "11"; any other code, null
         * included, shows failMsg in an alert. The fail track is sent in both cases with the code
         * and message.
         */
        private fun dateFail(bean: VideoAppointmentInfoBean, code: Int?, failMsg: String) {
            if (code == 5) {
                ToastUtils.show("金币不足，请先充值哦")
                UserChargeDialog(requireActivity(), "11").show()
            } else {
                val dialog = IkAlertDialog.Builder(requireContext())
                dialog.setMessage(failMsg, 1)
                dialog.setPositiveButton("知道了", DialogInterface.OnClickListener { di, _ ->
                    di.dismiss()
                })
                dialog.show()
            }
            val uid = UserManager.ins().uid
            bean.apply {
                VideoTracker.track(VideoDateDateLaunchTrackFail(uid, id, "date_hall", cover, title, type.toString(), code, failMsg))
            }
        }
    }
}
