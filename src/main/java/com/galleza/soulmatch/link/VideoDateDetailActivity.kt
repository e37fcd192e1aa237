package com.galleza.soulmatch.link

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.view.SimpleDraweeView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.deep.R
// import com.galleza.soulmatch.UserInfoActivity (waits on the profile issue)
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.custom.TextureRenderView
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.link.model.VideoAppointmentInfoBean
import com.galleza.soulmatch.link.track.VideoDateDateLaunchTrack
import com.galleza.soulmatch.link.track.VideoDateDateLaunchTrackFail
import com.galleza.soulmatch.link.track.VideoDateDateStartTrack
import com.galleza.soulmatch.link.viewmodel.VideoDateDetailViewModel
import com.galleza.soulmatch.link.viewmodel.VideoDateMainPageViewModel
import com.galleza.soulmatch.player.VideoPlayerUtils
import com.galleza.soulmatch.repository.utils.toUserModelEntity
import com.galleza.soulmatch.user.charge.UserChargeDialog
import com.galleza.soulmatch.util.ellipsize
import com.quavatro.ingkee.common.plugin.model.UserModel
import kotlinx.android.synthetic.main.activity_video_date_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import lib.base.app.ui.util.permission.PermissionUtils
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.CoroutineViewBinder as ViewJobBinder
import app.link.call.TagBean
import app.link.tracking.LinkTracker as TrackReporter

/**
 * 预约详情页
 */
class VideoDateDetailActivity : BaseActivity(), PermissionUtils.PermissionCallbacks {


    private val viewModel: VideoDateDetailViewModel by viewModels { object : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = VideoDateDetailViewModel() as T
    } }



    private val phoneStateListener: PhoneStateListener by lazy {
        val phoneCallingListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                // Pause the video when a call goes off-hook so its audio does not play over the
                // call.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    playHolder?.pausePlayback()
                }
            }

        }
        phoneCallingListener
    }

    /**
     * Stateless, so a single instance is shared by all alert dialogs.
     */
    object DismissClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
    private var playHolder: VideoPlayHolder? = null

    private fun dateSuccess(videoInfo: VideoAppointmentInfoBean) {
        TrackReporter.track(VideoDateDateLaunchTrack(
                UserManager.ins().uid, videoInfo.uid, "video_detail", videoInfo.appointmentId,  videoInfo.videoUrl, videoInfo.price.toString()))
        VideoLinkOne2OneActivity.Starter().startChecked(this, videoInfo.uid, 1, 3)

    }

    private fun dateFail(videoInfo: VideoAppointmentInfoBean, appointmentFailErrorCode: Int?, msg:String){
        when (appointmentFailErrorCode) {
            // Code 5 means the balance is too low, so open the charge dialog. Any other code shows
            // the message from the failed request.
            5 -> {
                ToastUtils.show("金币不足，请先充值哦")
                UserChargeDialog(this, "11").show()
            }
            else -> {
                IkAlertDialog.Builder(this).apply {
                    setMessage(msg, 1)
                    setPositiveButton("知道了", DismissClickListener)
                }.show()
            }
        }
        TrackReporter.track(VideoDateDateLaunchTrackFail(
                UserManager.ins().uid, videoInfo.uid, "video_detail", videoInfo.appointmentId,  videoInfo.videoUrl, videoInfo.price.toString(), appointmentFailErrorCode, msg))
    }


    private fun setVideoDetailFromIntent() {
        viewModel.videoDetail = (intent.getParcelableExtra<VideoAppointmentInfoBean>("video_bean"))
    }

    private fun stopCallStateListening() {
        val tManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    private fun startCallStateListening() {
        val tManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        Logger2.d(formatLog("onPermissionsDenied: $perms"))
        // One toast is shown if either the microphone or the camera is among the denied
        // permissions.
        perms?.firstOrNull { p ->
            p == Manifest.permission.RECORD_AUDIO || p == Manifest.permission.CAMERA
        }?.let {
            ToastUtils.show("请打开相机权限和麦克风权限")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_date_detail)
        // The status bar is transparent (see isStatusBarColorTransparent), so the title is pushed
        // down by its height.
        titleGuideline.setGuidelineBegin(StatusBarUtil.getStatusBarHeight(this))
        back.setOnClickListener { v ->
            if(ViewClickUtils.isFastClick(v)) return@setOnClickListener
            val job = GlobalScope.launch(Dispatchers.Main) {
                finish()
            }
            ViewJobBinder.bind(job, v)
        }

        setVideoDetailFromIntent()

        viewModel.barrage.observe(this) {
            barrages: List<TagBean> ->
            videoDateDetailBarrageView.setBarrages(barrages.map { barrage ->
                if(barrage.count == 1) barrage.name
                else "${barrage.name} x${barrage.count}"
            })
        }

        viewModel.reqBarrage()


        videoDateStartLink.setOnClickListener {  v->
            if(ViewClickUtils.isFastClick(v)) return@setOnClickListener
            val job = GlobalScope.launch(Dispatchers.Main) {
                if(LinkAlertManager.checkLinkAvailable()) {
                    if (!VideoLinkOne2OneActivity.isActivityLaunching()) {

                        // Nothing is done if the intent carried no appointment.
                        val  videoDetail = viewModel.videoDetail ?: return@launch
                        // The start event is reported before the permission check, so it is also
                        // sent when permissions are still missing.
                        TrackReporter.track(VideoDateDateStartTrack(
                                UserManager.ins().uid, videoDetail.uid, "video_detail", videoDetail.appointmentId,  videoDetail.videoUrl, videoDetail.price.toString()))
                        if (ContextCompat.checkSelfPermission(this@VideoDateDetailActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this@VideoDateDetailActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        ) {
                            // Pause the preview before the date request so it does not keep
                            // playing while the call screen opens.
                            playHolder?.pausePlayback()
                            VideoDateMainPageViewModel.dateUser(
                                    lifecycleScope,
                                    videoDetail,
                                    ::dateSuccess,
                                    ::dateFail
                            )
                        } else {
                            // The result comes back through onRequestPermissionsResult to
                            // PermissionUtils, which calls onPermissionsGranted or
                            // onPermissionsDenied.
                            ActivityCompat.requestPermissions(this@VideoDateDetailActivity,
                                arrayOf(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA
                                ), 0x2)
                        }
                    }
                }
            }
            ViewJobBinder.bind(job, v)
        }

        val videoDetail = viewModel.videoDetail
        // Without an appointment the page falls back to UserModel.EMPTY, so the views below still
        // get values.
        val user = videoDetail?.user ?: UserModel.EMPTY

        val userModelEntity = user.toUserModelEntity()
        videoDateAvatar.run {
            hierarchy.setPlaceholderImage(
                if (userModelEntity.gender == 1) R.mipmap.ic_avatar_default_male else R.mipmap.ic_avatar_default_female
            )
            setImageURI(userModelEntity.portrait)
        }
        videoDateName.text = userModelEntity.nick.ellipsize(7)
        videoDateInfo.text = "${userModelEntity.age()}岁" +
                " | " +
                userModelEntity.location
        // Shows 0 when there is no appointment.
        videoDatePrice.text = "${viewModel.videoDetail?.price ?: 0}金币/分钟"
        videoDateAvatar.setOnClickListener { v ->
            if(ViewClickUtils.isFastClick(v)) return@setOnClickListener
            val job = GlobalScope.launch(Dispatchers.Main) {
                // Waits on the profile issue (UserInfoActivity is not built yet):
                // UserInfoActivity.Builder(
                    // this@VideoDateDetailActivity,
                    // viewModel.videoDetail?.uid ?: -1
                // ).start()
            }
            ViewJobBinder.bind(job, v)
        }
        playHolder = VideoPlayHolder().apply {
            overlay = videoDateDetailStatus
        }
        videoDateDetailRootView.setOnClickListener click@ {
            if(ViewClickUtils.isFastClick(it)) return@click
            val job = GlobalScope.launch(Dispatchers.Main) {
                playHolder?.clickAction?.invoke()
            }
            ViewJobBinder.bind(job, it)
        }

        playHolder?.bindVideo(
                videoDateDetailCover, videoDateDetailVideo.apply {
            setWidthBase(false)
        }, viewModel.videoDetail?.videoUrl ?: "")

    }

    /**
     * Starts true so the first onResume after onCreate starts playback.
     */
    private var wasPlayingOnPause = true

    override fun onPause() {
        super.onPause()
        // Read the state before pausePlayback, because pausePlayback sets playState to PAUSE and
        // this would then always be false.
        wasPlayingOnPause = playHolder?.playState == VideoPlayHolder.PlayState.PLAY
        playHolder?.pausePlayback()
        // Call-state updates stop here and start again in onResume.
        stopCallStateListening()

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        startCallStateListening()
        if (wasPlayingOnPause)
        playHolder?.startPlayback()
    }

    override fun isDarkFont(): Boolean {
        return false
    }

    override fun isStatusBarColorTransparent(): Boolean {
        return true
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
        Logger2.d(formatLog("onPermissionsGranted: $perms"));
    }



    class Launcher {
        fun start(context: Context, infoBean: VideoAppointmentInfoBean) {
            context.startActivity(
                Intent(
                    context,
                    VideoDateDetailActivity::class.java
                ).apply {
                    // This key must match the one read in setVideoDetailFromIntent.
                    putExtra("video_bean", infoBean)
                }
            )
        }
    }

    class VideoPlayHolder {
        lateinit var player: VideoPlayerUtils
        var overlay: View? = null
        var lastPauseTime = 0L
        var videoUrl: String = ""
        set(newUrl) {
            // Setting the same URL is a no-op. A blank URL is stored but does not bring the cover
            // back.
            if(field == newUrl) return;
            else field = newUrl
            if(newUrl.isBlank()) return
            setImageVisible(true)
        }

        init {
            // The cover shows when playback ends and hides once playback or rendering starts.
            player = VideoPlayerUtils().apply {
                setOnPlayEndListener {
                    setImageVisible(true)
                }
                setOnPlayStartListener {
                    setImageVisible(false)
                }
                setOnRenderStartListener {
                    setImageVisible(false)
                }

            }
        }
        var playState: PlayState = PlayState.STOP
        private var renderView: TextureRenderView? = null
        var image: SimpleDraweeView? = null
        fun bindVideo(image: SimpleDraweeView, renderView: TextureRenderView, videoUrl: String) {
            this.renderView = renderView
            // The image first, so the url's setter can show it.
            this.image = image
            this.videoUrl = videoUrl

        }

        enum class PlayState {
            PLAY, PAUSE, STOP;
            /**
             * Compares by declaration order (PLAY < PAUSE < STOP), so isAtLeast(PLAY) holds only
             * when the state is PLAY.
             */
            fun isAtLeast(state: PlayState): Boolean {
                return this.compareTo(state) <= 0
            }
        }
        fun pausePlayback() {
            // Pauses within 500 ms of the last accepted pause are dropped entirely, and playState
            // is left as it was. For example, onPause followed by an off-hook call 200 ms later
            // pauses only once. lastPauseTime starts at 0, so the first pause always goes through.
            if(System.currentTimeMillis() - lastPauseTime < 500) return
            player.pause()
            playState = PlayState.PAUSE
            lastPauseTime = System.currentTimeMillis()
        }

        /**
         * 显示或隐藏视频封面图，隐藏时延迟 500 毫秒
         */
        fun setImageVisible(visible: Boolean = true){
            if (visible) {
                image?.post {
                    image?.visibility = View.VISIBLE
                }
            } else {
                image?.postDelayed({
                    image?.visibility = View.INVISIBLE
                }, 500L)
            }
        }

        fun startPlayback() {
            Logger2.d(formatLog("播放视频 texture=${renderView}"))
            // Already playing: skip, so the player is not asked to play the same URL twice.
            if(playState == PlayState.PLAY) return
            player.play(videoUrl, renderView)
            overlay?.visibility = View.INVISIBLE
            playState = PlayState.PLAY
        }

        /**
         * 播放状态点击行为，是播放，或是暂停？
         */
        val clickAction: () -> Unit = {
            if (playState.isAtLeast(PlayState.PLAY)) {
                overlay?.visibility = View.VISIBLE
                pausePlayback()
            } else {
                startPlayback()
            }
        }
    }

}
