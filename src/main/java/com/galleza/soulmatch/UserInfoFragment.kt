/*
 * Shows a user's profile page from a view model shared with the hosting activity, in two modes
 * chosen by viewModel.isWatchOther: the user's own profile or another user's. onViewCreated sets
 * up the title bar, observes userInfo to fill the title, avatar and item list, and in other-user
 * mode turns on the video chat, link, message and report actions. onResume refreshes the report,
 * fetches aggregation data and reloads the item list. An app bar offset listener fades the title
 * bar in as the header collapses and switches icons and the status bar font. Every click handler
 * drops fast repeat clicks, launches its work on the main dispatcher and binds that job to the
 * clicked view.
 */
package com.galleza.soulmatch

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.galleza.common.util.Logger2
import com.galleza.common.util.ResourceUtil
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils as ToastUtil
import app.client.core.PhotoItem
import app.client.core.UserInfoFragmentDirections
import app.feature.common.api.UserApi
import app.client.core.link.request.LinkRequests
import app.client.core.report.BehaviorReporter
import com.galleza.common.util.CoroutineViewBinder as ViewJobs
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.user.charge.UserChargeDialog
import com.galleza.soulmatch.util.launchRequest
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.stripLineBreaks
import com.galleza.soulmatch.view.MessagePhoneDialog
import com.galleza.soulmatch.view.UserInfoObserver
import com.galleza.soulmatch.view.UserPageAvatarView
import com.galleza.soulmatch.view.refreshUserInfo
import com.galleza.soulmatch.viewmodel.UserInfoViewModel
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.fragment_user_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import lib.app.main.ext.viewScope

class UserInfoFragment : BaseFragment() {

    /**
     * The view model comes from the activity scope, and this factory only throws. The hosting
     * activity must therefore create a UserInfoViewModel before this fragment first reads
     * viewModel, or an IllegalStateException is raised.
     */
    val viewModel by activityViewModels<UserInfoViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                throw IllegalStateException("parentViewModel does not init")
            }
        }
    }

    /**
     * Turns collapse progress into alpha = |verticalOffset| / totalScrollRange. With a range of
     * 400 and an offset of -360, alpha is 0.9, so the dark style applies and the background
     * becomes fully opaque. With an offset of -200, alpha is 0.5, so the light style applies and
     * the background alpha is 0.5.
     */
    private val appBarListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        if (isDetached) {
            return@OnOffsetChangedListener
        }
        if (view == null) {
            return@OnOffsetChangedListener
        }
        val offset = abs(verticalOffset)
        val alpha = offset.toFloat() / appBarLayout.totalScrollRange
        // Above 0.8 the bar is treated as collapsed: dark title, black back icon, divider shown
        // and dark status bar text.
        if (alpha > 0.8) {
            barTitle.setTextColor(resources.getColor(R.color.black))
            if (viewModel.isWatchOther) {
                userInfoMore.isSelected = true
            }else{
                userInfoMore.isSelected = true
            }
            barBack.setImageResource(R.mipmap.back_black)
            userInfoDivider.visibility = View.VISIBLE
            // ImmersionBar is applied to the host activity, so the status bar font change affects
            // the whole window.
            activity?.let {
                val bar = ImmersionBar.with(it)
                bar.statusBarDarkFont(true)
                bar.init()
            }
            userInfoTitleBarBg.alpha = 1F
        } else {
            barTitle.setTextColor(resources.getColor(R.color.white))
            if (viewModel.isWatchOther) {
                barBack.setImageResource(R.mipmap.back_white)
            }else{
                barBack.setImageResource(R.mipmap.back_white)
            }
            userInfoMore.isSelected = false
            userInfoDivider.visibility = View.INVISIBLE
            activity?.let {
                val bar = ImmersionBar.with(it)
                bar.statusBarDarkFont(false)
                bar.init()
            }
            userInfoTitleBarBg.alpha = alpha
        }
    }

    /**
     * Created only in initWatchOther when another user's profile is shown. In own-profile mode it
     * stays null, and every report?. call is skipped.
     */
    private var report: PBlockReport? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_info, container, false)
    }

    /**
     * Removes the listener that initTitleBar adds, so it cannot fire against a destroyed view
     * hierarchy.
     */
    override fun onDestroyView() {
        userInfoAppBar?.removeOnOffsetChangedListener(appBarListener)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isDetached) {
            return
        }
        if (this.view == null) {
            return
        }
        // Each of these calls reads isWatchOther, so the view model's mode must already be set
        // when the view is created.
        initTitleBar()
        initUserInfo()
        initWatchOther()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the page, so the report refresh, the aggregation
        // request and the item refresh repeat each time.
        report?.let { it.refresh() }
        initUserAggregation()
        // Launched in the view's scope, so the refresh ends together with the view.
        userInfoItems.viewScope().launch { refreshUserInfo(userInfoItems) }
    }

    @SuppressLint("SetTextI18n")
    fun initTitleBar() {
        if (isDetached) {
            return
        }
        if (this.view == null) {
            return
        }
        // Added once for each view creation and removed again in onDestroyView.
        userInfoAppBar.addOnOffsetChangedListener(appBarListener)
        // Rapid repeat clicks are ignored; the launched job is bound to the clicked view
        barBack.setOnClickListener { clickedView ->
            if (ViewClickUtils.isFastClick(clickedView)) {
                return@setOnClickListener
            }
            // Finishes the whole host activity rather than popping a navigation back stack entry.
            val job = GlobalScope.launch(Dispatchers.Main) {
                Logger2.debug(formatLog("finish()"))
                requireActivity().finish()
            }
            ViewJobs.bind(job, clickedView)
        }
        // In other-user mode, userInfoMore gets its report listener in initWatchOther instead.
        if (!viewModel.isWatchOther) {
            userInfoMore.setOnClickListener { clickedView ->
                if (ViewClickUtils.isFastClick(clickedView)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    val action = UserInfoFragmentDirections.actionUserInfoMore()
                    findNavController().navigate(action)
                }
                ViewJobs.bind(job, clickedView)
            }
        }
        // Moves the guideline down by the status bar height so content starts below the bar. The
        // collapsed minimum becomes status height plus title bar height, for example 24 + 48 = 72
        // px, and the title mask is given the same height.
        val statusHeight = StatusBarUtil.getStatusBarHeight(requireContext())
        userInfoGuideline.setGuidelineBegin(statusHeight)
        val minHeight = statusHeight + resources.getDimensionPixelOffset(R.dimen.title_bar_height)
        userInfoToolBarLayout.minimumHeight = minHeight
        titleMask.layoutParams.height = minHeight

        userInfoTitleBarBg.setOnClickListener { clickedView ->
            if (ViewClickUtils.isFastClick(clickedView)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                // The background alpha is below 1 only while the listener is in its light branch.
                // Tapping the translucent bar then acts as an avatar tap and opens the preview,
                // while a tap on the fully opaque bar does nothing.
                if (clickedView.alpha < 1F) {
                    userProfileAvatar.performClick()
                }
            }
            ViewJobs.bind(job, clickedView)
        }
    }

    @SuppressLint("SetTextI18n")
    fun initUserAggregation() {
        // Calls getUserAggregation for viewModel.userId through UserApi. The result is ignored if
        // the view is already gone, because the response arrives asynchronously. Only the share
        // data is used, and only when viewing another user, when it is passed to the report.
        // Failures are ignored.
        launchRequest(UserApi::class.java, {
            getUserAggregation(viewModel.userId)
        }, { response ->
            if (this.view != null) {
                response.data?.let { bean ->
                    bean.family?.let {
                    }
                    if (viewModel.isWatchOther) {
                        bean.share?.let { userShareInfo ->
                            report?.updateShare(userShareInfo)
                        }
                    }
                    bean.like?.let {
                        bean.signature?.let {
                        }
                    }
                }
            }
        }, onFailure = {
        })
    }

    @SuppressLint("SetTextI18n")
    fun initUserInfo() {
        if (isDetached) {
            return
        }
        if (this.view == null) {
            return
        }
        // Bound to viewLifecycleOwner, so the observer goes away with the view. A null model only
        // logs a warning and leaves the title and avatar as they were.
        viewModel.userInfo.observe(viewLifecycleOwner, object : Observer<UserModelEntity?> {
            override fun onChanged(userModel: UserModelEntity?) {
                if (isDetached) {
                    return
                }
                if (userModel == null) {
                    Logger2.warn(formatLog("UserInfoFragment: userModel is null"))
                } else {
                    // Uses an empty title when the nick is null, and strips line breaks so the
                    // title stays on one line.
                    barTitle.text = (viewModel.userInfo.value?.nick ?: "").stripLineBreaks()
                    userProfileAvatar.loadAvatar(userModel.portrait, userModel.gender)
                    // The listener is set again on every emission, so the preview always uses the
                    // latest portrait and id.
                    userProfileAvatar.setOnClickListener { clickedView ->
                        if (ViewClickUtils.isFastClick(clickedView)) {
                            return@setOnClickListener
                        }
                        val job = GlobalScope.launch(Dispatchers.Main) {
                            // Builds a one-photo list from the portrait URL and the user id, and
                            // shows it in preview mode.
                            val avatarView = UserPageAvatarView(requireContext())
                            val photo = PhotoItem()
                            photo.url = userModel.portrait
                            photo.id = userModel.id.toString()
                            val present = IKPhotoPresent()
                            present.attachView(context, avatarView)
                            present.setPreviewMode(true)
                            present.setPhotos(listOf(photo))
                            present.show()
                        }
                        ViewJobs.bind(job, clickedView)
                    }
                }
            }
        })
        // A second observer on the same LiveData fills the item list, so both observers receive
        // each update.
        viewModel.userInfo.observe(viewLifecycleOwner, UserInfoObserver(userInfoItems))
    }

    fun initWatchOther() {
        if (isDetached) {
            return
        }
        // Only another user's profile shows the action panel. In own-profile mode these listeners
        // are never set.
        if (viewModel.isWatchOther) {
            userInfoOther.visibility = View.VISIBLE
            llVideoChat.setOnClickListener { clickedView ->
                if (ViewClickUtils.isFastClick(clickedView)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    // Video chat and link both need LinkAlertManager to report the link as
                    // available and no audio call in progress; otherwise the click does nothing.
                    // uploadAction(1) runs even when startVideoLink returns early, for example
                    // while permissions are missing.
                    if (LinkAlertManager.isLinkAvailable() && !VideoLinkOne2OneActivity.inAudioCall) {
                        startVideoLink()
                        uploadAction(1)
                    }
                }
                ViewJobs.bind(job, clickedView)
            }
            userInfoLink.setOnClickListener { clickedView ->
                if (ViewClickUtils.isFastClick(clickedView)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    if (LinkAlertManager.isLinkAvailable() && !VideoLinkOne2OneActivity.inAudioCall) {
                        LinkAlertManager.startLink(viewModel.userId, false)
                        uploadAction(0)
                    }
                }
                ViewJobs.bind(job, clickedView)
            }
            userInfoMsg.setOnClickListener { clickedView ->
                if (ViewClickUtils.isFastClick(clickedView)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    // Opens the message list with from set to "profile". When page parameters
                    // exist, it then reports the message behavior on IO, and exceptions are
                    // swallowed so a reporting failure cannot affect the navigation that has
                    // already started.
                    IMMessageListActivity.ActivityLauncher(
                        requireContext(),
                        viewModel.userId,
                        from = "profile"
                    ).start()
                    viewModel.param?.let { pageParam ->
                        val scope = GlobalScope
                        scope.launch(Dispatchers.IO) {
                            try {
                                BehaviorReporter.reportMessage(
                                    pageParam.sceneId,
                                    pageParam.itemId,
                                    pageParam.position,
                                    pageParam.behaviorValue,
                                    pageParam.token,
                                    pageParam.expr
                                )
                            } catch (e: Exception) {
                            }
                            scope.launch(Dispatchers.Main) {
                            }
                        }
                    }
                }
                ViewJobs.bind(job, clickedView)
            }
            // This selector follows userInfoMore.isSelected, which the app bar listener toggles.
            userInfoMore.setImageResource(R.drawable.selector_user_info_more)

            // Created here so that onResume and initUserAggregation can refresh it and update its
            // share data later.
            report = PBlockReport(viewModel.userId, requireActivity())
            userInfoMore.setOnClickListener { clickedView ->
                if (ViewClickUtils.isFastClick(clickedView)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    report?.show()
                }
                ViewJobs.bind(job, clickedView)
            }
        }
    }

    /**
     * Returns quietly if the host activity is missing, finishing or destroyed.
     */
    private fun startVideoLink() {
        val activity = this.activity ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Needs both RECORD_AUDIO and CAMERA. If either is missing, both are requested with
        // request code 2 and the method returns. The link is not retried after a grant, so the
        // user must tap again.
        val hasPermissions =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (!hasPermissions) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
                ),
                2
            )
            return
        }
        // Requests the link for viewModel.userId with 1. The checks run in order: the top-level
        // code 5003, then isSuccess, then data.success. For example, a successful result whose
        // data.success is 4 opens the phone message dialog.
        subscribeResult(LinkRequests.requestLink(viewModel.userId, 1)) { result ->
            if (result.code == 5003) {
                MaleLimitDialogActivity.Launcher(activity, result.errorMessage).start()
                return@subscribeResult
            }
            // The toast falls back to the net_tips string when the error message is null or blank.
            if (!result.isSuccess) {
                if (result.errorMessage.isNullOrBlank()) {
                    ToastUtil.show(ResourceUtil.getString(R.string.net_tips))
                } else {
                    ToastUtil.show(result.errorMessage)
                }
                return@subscribeResult
            }
            // Checked again because the result arrives asynchronously, and the activity may have
            // closed in the meantime.
            if (activity.isFinishing || activity.isDestroyed) {
                return@subscribeResult
            }
            // A null data value falls through to else, and a null failMsg there uses the fixed
            // fallback text.
            when (result.data?.success) {
                0 -> {
                    VideoLinkOne2OneActivity.Starter().start(activity, viewModel.userId, 1)
                }
                4 -> {
                    MessagePhoneDialog(
                        activity,
                        1,
                        viewModel.userId
                    ).show()
                }
                // Shows a fixed toast and then opens the charge dialog with the argument "3".
                5 -> {
                    ToastUtil.show("金币不足，请先充值哦")
                    UserChargeDialog(activity, "3").show()
                }
                5003 -> {
                    MaleLimitDialogActivity.Launcher(activity, result.errorMessage).start()
                }
                else -> {
                    val errorMsg = result.data?.failMsg ?: "发起邀请失败"
                    ToastUtil.show(errorMsg)
                }
            }
        }
    }

    /**
     * Type 0 reports a link and type 1 reports a video chat; any other type reports nothing.
     * Nothing runs when viewModel.param is null. The work runs on IO in GlobalScope, so it
     * outlives the fragment, and exceptions are swallowed.
     */
    private fun uploadAction(type: Int) {
        viewModel.param?.let { pageParam ->
            val scope = GlobalScope
            scope.launch(Dispatchers.IO) {
                try {
                    when (type) {
                        0 -> {
                            BehaviorReporter.reportLink(
                                pageParam.sceneId,
                                pageParam.itemId,
                                pageParam.position,
                                pageParam.behaviorValue,
                                pageParam.token,
                                pageParam.expr
                            )
                        }
                        1 -> {
                            BehaviorReporter.reportVideoChat(
                                pageParam.sceneId,
                                pageParam.itemId,
                                pageParam.position,
                                pageParam.behaviorValue,
                                pageParam.token,
                                pageParam.expr
                            )
                        }
                    }
                } catch (_: Exception) {
                }
                scope.launch(Dispatchers.Main) {
                }
            }
        }
    }

}
