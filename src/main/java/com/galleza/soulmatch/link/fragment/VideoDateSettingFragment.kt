/*
 * Runs the screen where a user sets a video, a cover image and a price for video dates.
 * onViewCreated first checks VideoDateSettingViewModel.isAppointmentSet() and, if it is false,
 * navigates to the videoDateAppointment destination and sets nothing else up. Otherwise it shows
 * both item holders as empty, requests the setting info and observes it, passing each non-null
 * value to handleSettingInfo. That method fills in the price and the holders and then decides
 * whether confirm is enabled. Media picks write into viewModel.localSettingInfo and re-run
 * updateConfirmEnable, and confirm uploads the setting through the view model and then requests
 * the info again.
 */
package com.galleza.soulmatch.link.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.soulmatch.MediaPickDialog
import com.galleza.soulmatch.R
import com.galleza.soulmatch.SupportMediaType
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.formatLogMessage
import app.link.call.AppointmentInfoBean as VideoDateSettingInfo
import com.galleza.soulmatch.link.VideoDateDetailActivity.DismissClickListener as DismissListener
import com.galleza.soulmatch.link.VideoDateSelfEvaluateActivity
import com.galleza.soulmatch.link.model.VideoDateSettingItemStatus
import com.galleza.soulmatch.link.viewmodel.VideoDateSettingViewModel
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.soulmatch.util.ImageMediaBean
import com.galleza.soulmatch.util.VideoMediaBean
import com.galleza.soulmatch.view.WheelPickerDialog
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.galleza.common.util.DialogUtil
import com.galleza.common.util.Logger2
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils as ToastUtil
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoDateSettingFragment : BaseFragment() {

    /**
     * activityViewModels scopes the instance to the host activity, so fragments in that activity
     * share one view model. The factory ignores modelClass and always builds a
     * VideoDateSettingViewModel through an unchecked cast.
     */
    private val viewModel by activityViewModels<VideoDateSettingViewModel> { object : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return VideoDateSettingViewModel() as T
        }
    }}

    /**
     * Holds the latest picker so its onSelected callback can dismiss it. It is assigned in also,
     * after show(), so it is set before any selection can arrive.
     */
    private var mediaPickDialog: MediaPickDialog? = null
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.galleza.deep.R.layout.fragment_video_date_setting, container, false)
    }

    /**
     * view!! requires the fragment view to exist on first access, which happens in onViewCreated.
     * The holder's init then sets its labels and click listener once.
     */
    private val videoHolder by lazy {
        VideoSettingInfoItemHolder(view!!.findViewById(R.id.videoDateSettingVideo))
    }

    private val coverHolder by lazy{
        CoverSettingInfoItemHolder(view!!.findViewById(R.id.videoDateSettingCover))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val statusBarSpace = view.findViewById<Space>(R.id.statusBarSpace)
        // Sizing the spacer to the status bar height keeps the content below the status bar.
        statusBarSpace.layoutParams.height = StatusBarUtil.getStatusBarHeight(requireContext())

        val hasReadClause = VideoDateSettingViewModel.isAppointmentSet()
        Logger2.log(formatLogMessage("videoDate setting open hasReadClause: $hasReadClause"))
        if (!hasReadClause) {
            findNavController().navigate(com.galleza.deep.R.id.videoDateAppointment)
            // The early return means no observer or click listener is registered on this path.
            return
        }

        // Shows placeholder empty states with PASS status until server info arrives and
        // handleSettingInfo rebinds them.
        videoHolder.bindItem(true, null, VideoDateSettingItemStatus.PASS)
        coverHolder.bindItem(true, null, VideoDateSettingItemStatus.PASS)

        viewModel.reqSettingInfo()
        viewModel.settingInfo.observe(viewLifecycleOwner, Observer { info ->
            info?.apply {
                handleSettingInfo(this)
            }
        })

        val confirm = view.findViewById<TextView>(R.id.videoDateSettingConfirm)
        confirm.setOnClickListener {
            // Ignore repeated rapid clicks
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            // Runs on the main dispatcher because it shows dialogs and reads the context. The
            // loading dialog is shown before the upload, and both callbacks dismiss it.
            val job = GlobalScope.launch(Dispatchers.Main) {
                Logger2.log(formatLogMessage("videoDate setting confirm"))
                val dialog = IkLoadingDialog.Builder(requireContext()).show()

                viewModel.uploadSetting({ _, approved ->
                    Logger2.log(formatLogMessage("videoDate setting upload success"))
                    DialogUtil.dismiss(dialog)

                    // Requesting the info again after success lets the observer rebind the holders
                    // with their new review statuses.
                    viewModel.reqSettingInfo()

                    // When the upload is not approved straight away, an alert is shown whose
                    // button uses DismissListener.
                    if (!approved) {
                        IkAlertDialog.Builder(requireContext()).apply {
                            setMessage("您的约会视频将会在2-3个工作日内完成审核\n请耐心等待结果", 1)
                            setPositiveButton("知道了", DismissListener)
                            show()
                        }
                    }
                }, {
                    // The failure callback passes its argument directly to the toast.
                    Logger2.log(formatLogMessage("videoDate setting upload fail"))
                    DialogUtil.dismiss(dialog)
                    ToastUtil.show(it)
                })
            }
            // Ties the job's lifetime to the clicked view
            CoroutineViewBinder.bind(job, it)
        }
        view.findViewById<TextView>(R.id.videoDateSettingEvaluate).setOnClickListener {
            startActivity(Intent(requireContext(), VideoDateSelfEvaluateActivity::class.java))
        }
        val back = view.findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            // Finishing happens inside a job bound to the back view, like the other click
            // handlers.
            val job = GlobalScope.launch(Dispatchers.Main) {
                requireActivity().finish()
            }
            CoroutineViewBinder.bind(job, it)
        }
    }

    /**
     * Does nothing while localSettingInfo is null. A CHECKING status blocks the change with a
     * toast, and the return leaves changeCover itself, not just apply. Otherwise it opens a picker
     * for at most 1 image.
     */
    private fun changeCover(status: VideoDateSettingItemStatus) {
        Logger2.log(formatLogMessage("videoDate changeCover"))
        viewModel.localSettingInfo?.apply {
            if (status == VideoDateSettingItemStatus.CHECKING) {
                ToastUtil.show("请耐心等待审核结果")
                return
            }

            MediaPickDialog(
                requireActivity(),
                1,
                SupportMediaType.IMAGE,
                onSelected = { lists, _ ->
                    Logger2.log(formatLogMessage("videoDate changeCover has selected"))
                    mediaPickDialog?.dismiss()
                    val cover = lists[0] as ImageMediaBean
                    coverHolder.bindItem(false, cover.path, VideoDateSettingItemStatus.PASS)
                    viewModel.localSettingInfo?.setCover(cover)
                    updateConfirmEnable()
                }
            ).also {
                it.show()
                mediaPickDialog = it
            }
        }
    }

    /**
     * Works like changeCover but picks a video. It passes 5..15 as videoRange and leaves the item
     * count at the picker's default.
     */
    private fun changeVideo(status: VideoDateSettingItemStatus) {
        Logger2.log(formatLogMessage("videoDate changeVideo"))
        viewModel.localSettingInfo?.apply {
            if (status == VideoDateSettingItemStatus.CHECKING) {
                ToastUtil.show("请耐心等待审核结果")
                return
            }

            MediaPickDialog(
                requireActivity(),
                supportMediaType = SupportMediaType.VIDEO,
                videoRange = 5..15,
                onSelected = { lists, _ ->
                    Logger2.log(formatLogMessage("videoDate changeVideo has selected"))
                    mediaPickDialog?.dismiss()
                    val video = lists[0] as VideoMediaBean
                    videoHolder.bindItem(false, video.path, VideoDateSettingItemStatus.PASS)
                    viewModel.localSettingInfo?.setVideo(video)
                    updateConfirmEnable()
                }
            ).also {
                it.show()
                mediaPickDialog = it
            }
        }
    }

    private fun handleSettingInfo(info: VideoDateSettingInfo) {
        val priceLayout = view!!.findViewById<LinearLayout>(R.id.videoDateSettingPriceLayout)
        // The listener is replaced each time new info arrives, so the picker always reads the
        // latest info object.
        priceLayout.setOnClickListener launch@{ clickedView ->
            if (ViewClickUtils.isFastClick(clickedView)) {
                return@launch
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                Logger2.log(formatLogMessage("videoDate change price"))
                // The start index is the position of selectedPrice in prices, or 0 if it is
                // absent. For example, with prices 10, 20 and 30, a selected 20 gives index 1, and
                // a selected 25 gives -1, which falls back to 0.
                WheelPickerDialog(
                    requireActivity() as BaseActivity,
                    info.prices.map { it.text },
                    (
                        info.prices.indexOfFirst { it.price == info.selectedPrice }
                            .takeIf { it >= 0 } ?: 0
                        )
                ) { text ->
                    Logger2.log(formatLogMessage("videoDate set price: $text"))
                    requireView().findViewById<TextView>(R.id.videoDateSettingPrice).text = text
                    // Maps the chosen text back to a price by the first matching text. If no text
                    // matches, the price becomes 0, and duplicate texts resolve to the first
                    // entry.
                    info.selectedPrice = info.prices.firstOrNull { it.text == text }?.price ?: 0
                    updateConfirmEnable()
                }.apply {
                    show()
                }
            }
            CoroutineViewBinder.bind(job, clickedView)
        }
        val price = view!!.findViewById<TextView>(R.id.videoDateSettingPrice)
        // Shows an empty string when selectedPrice matches no entry.
        price.text = info.prices.firstOrNull { it.price == info.selectedPrice }?.text ?: ""

        // A holder is empty exactly when its path is blank. A filled video shows videoCoverUrl
        // rather than videoPath. The else branch equals the case where both paths are set. For
        // example, with a video but no cover, the video holder is filled and the cover holder is
        // empty.
        if (info.coverPath.isNullOrBlank() || info.videoPath.isNullOrBlank()) {
            if (info.videoPath.isNullOrBlank()) {
                videoHolder.bindItem(true, null, info.videoStatus)
            } else {
                videoHolder.bindItem(false, info.videoCoverUrl, info.videoStatus)
            }
            if (info.coverPath.isNullOrBlank()) {
                coverHolder.bindItem(true, null, info.coverStatus)
            } else {
                coverHolder.bindItem(false, info.coverPath, info.coverStatus)
            }
        } else {
            videoHolder.bindItem(false, info.videoCoverUrl, info.videoStatus)
            coverHolder.bindItem(false, info.coverPath, info.coverStatus)
        }
        updateConfirmEnable()
    }

    /**
     * With no saved video, confirm needs a non-null videoCover. With a saved video, it is blocked
     * only when the status is UN_PASS and videoCover is null, and the cover follows the same rule.
     * The price part passes if either new media value is set or isPriceReady is true. For example,
     * a saved video with PASS and a saved cover with UN_PASS, with no picks, leaves confirm
     * disabled until coverCover is set.
     */
    private fun updateConfirmEnable() {
        viewModel.localSettingInfo?.apply {
            val videoEnable = if (videoPath.isNullOrBlank()) {
                videoCover != null
            } else {
                videoStatus != VideoDateSettingItemStatus.UN_PASS || videoCover != null
            }
            val coverEnable = if (coverPath.isNullOrBlank()) {
                coverCover != null
            } else {
                coverStatus != VideoDateSettingItemStatus.UN_PASS || coverCover != null
            }
            val priceEnable = videoCover != null || coverCover != null || isPriceReady
            val enable = videoEnable && coverEnable && priceEnable
            requireView().findViewById<TextView>(R.id.videoDateSettingConfirm).isEnabled = enable
            Logger2.log(formatLogMessage("videoDate confirm enable: $enable"))
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Finds the five child views shared by both item layouts. Subclasses supply the labels and the
     * visibility rules for the empty and filled states.
     */
    private abstract inner class BaseSettingInfoItemHolder(settingItem: ViewGroup) {

        protected val infoView: TextView = settingItem.findViewById(R.id.videoDateSettingItemInfo)
        protected val nameView: TextView = settingItem.findViewById(R.id.videoDateSettingItemName)
        protected val statusView: TextView = settingItem.findViewById(R.id.videoDateSettingStatus)
        protected val emptyInfoView: TextView = settingItem.findViewById(R.id.videoDateSettingItemEmptyInfo)
        protected val imageView: SafetySimpleDraweeView = settingItem.findViewById(R.id.videoDateSettingItemImage)

        protected abstract fun showEmptyState()
        protected abstract fun showFilledState()

        /**
         * Keeps the last bound status so the click handlers can refuse edits while it is CHECKING.
         */
        protected var status = VideoDateSettingItemStatus.PASS

        /**
         * An empty bind runs only showEmptyState, so the image and badge keep whatever they showed
         * before. A blank path on a filled bind also leaves the previous image in place.
         */
        fun bindItem(empty: Boolean, imagePath: String?, status: VideoDateSettingItemStatus) {
            this.status = status
            if (empty) {
                showEmptyState()
                return
            }

            showFilledState()

            if (!imagePath.isNullOrBlank()) {
                if (!imagePath.startsWith("http")) {
                    imageView.setImageURI("file:///$imagePath")
                } else {
                    imageView.setImageURI(imagePath)
                }
            }

            // Only PASS, CHECKING and UN_PASS change the badge. Any other value leaves it as it
            // was.
            when(status) {
                VideoDateSettingItemStatus.PASS -> {
                    statusView.visibility = View.INVISIBLE
                }
                VideoDateSettingItemStatus.CHECKING -> {
                    statusView.visibility = View.VISIBLE
                    statusView.text = "审核中"
                    statusView.setBackgroundResource(com.galleza.deep.R.drawable.shape_video_date_audit_bg)
                }
                VideoDateSettingItemStatus.UN_PASS -> {
                    statusView.visibility = View.VISIBLE
                    statusView.text = "未通过"
                    statusView.setBackgroundResource(com.galleza.deep.R.drawable.shape_video_date_aduit_unpass)
                }
                else -> {
                }
            }
            infoView.visibility = View.VISIBLE
        }

    }

    private inner class VideoSettingInfoItemHolder(settingItem: ViewGroup): BaseSettingInfoItemHolder(settingItem) {
        
        /**
         * The icon is shown only in the filled state, and showEmptyState hides it.
         */
        private val iconView: ImageView = settingItem.findViewById(R.id.videoDateVideoIcon)

        init {
            infoView.text = "修改视频"
            nameView.text = "约会视频"
            emptyInfoView.text = "添加约会视频"
            iconView.visibility = View.VISIBLE
            imageView.setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                // The status is read when the job runs, so a rebind before then is taken into
                // account.
                val job = GlobalScope.launch(Dispatchers.Main) { changeVideo(status) }
                CoroutineViewBinder.bind(job, it)
            }
        }

        /**
         * Hides the edit label, the badge and the icon so that only the empty prompt remains.
         */
        override fun showEmptyState() {
            infoView.visibility = View.INVISIBLE
            statusView.visibility = View.INVISIBLE
            emptyInfoView.visibility = View.VISIBLE
            iconView.visibility = View.INVISIBLE
        }

        override fun showFilledState() {
            emptyInfoView.visibility = View.INVISIBLE
            iconView.visibility = View.VISIBLE
        }

    }

    /**
     * Behaves like the video holder without the icon, and its clicks route to changeCover.
     */
    private inner class CoverSettingInfoItemHolder(settingItem: ViewGroup): BaseSettingInfoItemHolder(settingItem) {

        init {
            infoView.text = "修改封面"
            nameView.text = "视频封面"
            emptyInfoView.text = "添加视频封面"
            imageView.setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) { changeCover(status) }
                CoroutineViewBinder.bind(job, it)
            }
        }

        /**
         * Hides the edit label and the badge, leaving only the empty prompt.
         */
        override fun showEmptyState() {
            infoView.visibility = View.INVISIBLE
            statusView.visibility = View.INVISIBLE
            emptyInfoView.visibility = View.VISIBLE
        }

        override fun showFilledState() {
            emptyInfoView.visibility = View.INVISIBLE
        }

    }

}
