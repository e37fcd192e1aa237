/*
 * Runs a one-to-one video call screen, driven by an integer status (1 and 2 are the two ringing
 * layouts, 3 is the live call) and by LinkMessage objects that the model hands to
 * observeLinkMessage. onCreate builds the model and views, configures the SDK and wires the camera
 * preview into VideoManager. A link message then starts pushing through tryStartSend and playing
 * the other stream through tryStartPlay, and a connect message unmutes audio and starts the call
 * timer. The end paths call finish(), and onDestroy releases the timer, model, player and SDK. The
 * companion's linking flag tells other screens whether a call is up.
 */
package com.galleza.soulmatch.link

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.soulmatch.AppConfigManager
import com.galleza.soulmatch.GiftResourceManager
import com.galleza.soulmatch.MessageFloatViewManager
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.base.AppStateComponent.currentActivity
import com.galleza.soulmatch.financial.WalletUtils
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.http.ApiLinkFinancialBean
import com.galleza.soulmatch.link.bean.UserBeautyConfigBean
import com.galleza.soulmatch.link.model.CallReceiveGiftMessage
import com.galleza.soulmatch.link.model.LinkAlertMessage
import com.galleza.soulmatch.link.model.LinkFeeDeductionMessage
import com.galleza.soulmatch.link.model.LinkMessage
import com.galleza.soulmatch.link.model.VideoCallCancelMessage
import com.galleza.soulmatch.link.model.VideoCallConnectMessage
import com.galleza.soulmatch.link.model.VideoCallLinkMessage
import com.galleza.soulmatch.link.model.VideoCallRefuseMessage
import com.galleza.soulmatch.link.model.VideoCallTimeoutMessage
import com.galleza.soulmatch.link.model.VideoEndMessage
import com.galleza.soulmatch.link.model.VideoLinkChangeMessage
import com.galleza.soulmatch.link.model.VideoLinkOne2OneModel
import com.galleza.soulmatch.link.track.LinkEnterTrack
import com.galleza.soulmatch.link.track.LinkFinishTrack
import com.galleza.soulmatch.link.track.VideoMatchSendGiftSuccessTrack
import com.galleza.soulmatch.link.view.BeautySettingView
import com.galleza.soulmatch.link.view.LinkGiftBubbleView
import com.galleza.soulmatch.link.view.LinkVideoView
import com.galleza.soulmatch.link.viewmodel.BeautySettingViewModel
import com.galleza.soulmatch.link.viewmodel.LinkOne2OneViewModel
import com.galleza.soulmatch.presenter.PGiftWall
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.util.createPlayer
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.requestApi
import com.galleza.soulmatch.view.IMGiftWallView
import com.galleza.soulmatch.voice.component.MeetLiveComponent
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.quavatro.ingkee.mechanism.config.InkeConfig
import com.quavatro.meelivevideo.VideoEvent
import com.quavatro.meelivevideo.VideoManager
import com.quavatro.meelivevideo.VideoPlayer
import com.quavatro.meelivevideo.utilities.SDKToolkit
import com.quavatro.meelivevideo.zego.ZegoKeeper
import com.zego.zegoliveroom.ZegoLiveRoom
import com.galleza.common.util.ToastUtils as ToastUtil
import com.galleza.common.util.DialogUtil as DialogHelper
import com.galleza.common.util.ScreenUtil
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2
import infra.feature.core.FloatWindowManager
import infra.feature.core.api.LinkApiService
import infra.feature.core.beauty.BeautyChecker
import infra.feature.core.image.BitmapRecycler
import infra.feature.core.link.gift.GiftBubbleItem
import infra.feature.core.link.helper.LinkUpdater
import infra.feature.core.link.texture.TextureSizeHelper
import app.link.tracking.LinkTracker
import infra.feature.core.repository.glue.observe.GlueObservers
import com.cynorex.network.ApiResult
import com.cynorex.network.ApiErrorType as ResultAdapter
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoLinkOne2OneActivity : BaseActivity() {

    /** 当前时间流逝，单位秒 */
    private var elapsed = 0
    /**
     * Created in preparePreview and set back to null in tryRelease, so every use goes through ?.
     * and does nothing once the screen is torn down.
     */
    private var videoManager: VideoManager? = null
    /**
     * Read from the "other" extra; a value of 0 or below finishes the screen in onCreate before
     * the model is built.
     */
    private var otherId: Int = 0
    /** 目标用户是否已加入连接 */
    private var connected = false
    /**
     * True only for a date-source screen opened with status 1; finish() then opens the evaluation
     * screen, but only if the call reached status 3.
     */
    private var evaluate = false
    /**
     * The Surface last handed to the player for link_other; bindSurface releases it before
     * creating the next one.
     */
    private var meSurface: Surface? = null
    private var player: VideoPlayer? = null

    /**
     * Set when the match timer runs out or an end message reports a match timeout, and never
     * cleared. handleWhenVideoMatchEnd passes otherId on to the next match screen only when this
     * is true.
     */
    private var matchTimeout = false

    /**
     * Built in onCreate only when otherId is positive, which is why onPause, onResume and
     * onDestroy check ::model.isInitialized.
     */
    lateinit var model: VideoLinkOne2OneModel
    private var giftWall: PGiftWall? = null

    /**
     * Height-to-width ratio of the remote video, set once by VideoSizeListener from the first
     * reported size; 0 means it is not known yet.
     */
    var mScale = 0f
    private val beautySettingViewModel: BeautySettingViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }
    private val one2oneViewModel: LinkOne2OneViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }

    /**
     * Runs ElapsedTimerTask on its own thread; cancelled and purged in onDestroy, after which it
     * cannot be scheduled again.
     */
    private val timer: Timer by lazy { Timer() }

    /**
     * An off-hook phone state clicks the hang-up button, so whatever listener the current status
     * put there runs: plain finish for status 1, the refuse listener for status 2, the stop-call
     * listener for status 3.
     */
    private val listen: PhoneStateListener by lazy {
        object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    findViewById<TextView>(R.id.link_hangup).performClick()
                }
            }
        }
    }
    /**
     * Call length limit in seconds for match-source calls: 3 * 60 = 180 unless the connect message
     * supplies its own timer value.
     */
    private var matchTimeoutSeconds = 3 * 60
    /**
     * False while the remote video fills the screen; swapLinkViews flips it each time it exchanges
     * the two groups.
     */
    var layoutSwapped = false
    private val floatWindow: LinkVideoView by lazy { LinkVideoView(this) }
    /**
     * Source code from the "from_match" extra: 2 is a match, 3 a date, and anything else is a
     * plain call (Starter defaults to 1, a missing extra gives -1).
     */
    private var fromMatch = -1

    /**
     * Posted for 60 seconds whenever a ringing layout is shown. It clicks hang-up instead of
     * finishing directly, so the listener of the current status handles the timeout.
     */
    private val autoHangup: Runnable by lazy {
        Runnable {
            Logger2.d(formatLog("ringing timeout."))
            findViewById<TextView>(R.id.link_hangup).performClick()
        }
    }

    override fun needStatusBarPadding() = false

    /**
     * Hides the in-call controls; posted 15 seconds after connecting or after the controls are
     * restored. The linking message, which shows the running call time, stays for match-source
     * calls. The finishing check covers a run that lands after the screen has closed.
     */
    val goneTask: Runnable by lazy {
        Runnable {
            if (!isFinishing && !isDestroyed) {
                findViewById<TextView>(R.id.link_switch_media_linking).visibility = View.GONE
                findViewById<TextView>(R.id.link_hangup).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_camera).visibility = View.GONE
                if (!isMatchSource(fromMatch)) {
                    findViewById<TextView>(R.id.link_linking_message).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvBeautySetting).visibility = View.GONE
                findViewById<ImageView>(R.id.ivGiftWallEntry).visibility = View.GONE
            }
        }
    }

    private val barrageLimit = 3 * 2

    /**
     * Event 2 copies the recorder's audio sid into the model and the player. Event 4096 records
     * the send start time once, only while it is 0 or less, and calls onSendStarted every time;
     * tryStartSend also calls this listener with 4096 by hand.
     */
    private val event: VideoEvent.EventListener by lazy {
        VideoEvent.EventListener { eventId ->
            Logger2.d(formatLog("Mixer.onVideoEvent():$eventId"))
            if (eventId == 2) {
                model.audioSid = videoManager?.audioRecordSid ?: 0
                player?.setAudioSID(model.audioSid)
            } else if (eventId == 4096) {
                if (model.sendStartTime.get() <= 0L) {
                    model.markSendStart()
                }
                model.onSendStarted()
            }
        }
    }

    override fun isFullScreenMode() = true

    override fun isStatusBarColorTransparent() = true

    override fun isDarkFont() = false

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.galleza.deep.R.layout.activity_video_link_one2one)

        // Portrait is forced on every API level except 26, where the orientation is left as
        // declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        findViewById<ImageView>(R.id.toFloating).setOnClickListener(LinkBackClickListener(this))
        otherId = intent.getIntExtra("other", 0)
        fromMatch = intent.getIntExtra("from_match", -1)
        // An intent without a positive "other" id, such as the extra-less one from
        // Starter.start(context), finishes at once and leaves model uninitialized.
        if (otherId <= 0) {
            finish()
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val status = intent.getIntExtra("status", 1)
            model = VideoLinkOne2OneModel(this, otherId, status).apply {
                setMessageListener { message: LinkMessage ->
                    observeLinkMessage(message)
                }
            }
            evaluate = isDateSource(fromMatch) && status == 1

            // Refreshes the other user's profile and, whenever it changes, fills the avatar, the
            // nickname cut by ellipsize(8), and a blurred copy of the portrait in
            // link_other_foreground; the blurred copy stays until the connect message hides it.
            val glue = UserModelRepositoryGlue.of(otherId)
            glue.refresh()
            GlueObservers.observeUser(glue, this, Observer<UserModelWrapper> { wrapper ->
                wrapper?.user?.let { user ->
                    findViewById<SafetySimpleDraweeView>(R.id.link_other_avatar)
                        .loadAvatar(user.portrait, user.gender)
                    findViewById<TextView>(R.id.link_other_nick).text = user.nick
                        .ellipsize(8)
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.portrait))
                        .setPostprocessor(IterativeBoxBlurPostProcessor(6, 6))
                        .build().run {
                            findViewById<SafetySimpleDraweeView>(R.id.link_other_foreground)
                                .setImageRequest(this)
                        }
                }
            })
            // The own avatar goes into both the screen and the floating window. getCoverBitmap is
            // first called here; the same call later supplies the picture sent while the camera is
            // off and the bitmap recycled in onDestroy.
            model.selfUser?.run {
                findViewById<SafetySimpleDraweeView>(R.id.link_me_avatar)
                    .loadAvatar(portrait, gender)
                floatWindow.avatarView.loadAvatar(portrait, gender)
                model.getCoverBitmap()
            }
            // The remote group is sized to the full screen; swapLinkViews later exchanges these
            // layout params with the local group's.
            findViewById<FrameLayout>(R.id.link_other_group).apply {
                layoutParams.width = ScreenUtil.getScreenWidth(this@VideoLinkOne2OneActivity)
                layoutParams.height = ScreenUtil.getScreenHeight(this@VideoLinkOne2OneActivity)
            }
            findViewById<LinearLayout>(R.id.linkGold).setOnClickListener(LinkChargeClickListener(this))

            // prepareSDK runs before preparePreview, so the Zego settings are applied before the
            // VideoManager is created; the phone listener started here is removed in onDestroy.
            updateWallet()
            initViewWithStatus(model.status)
            prepareSDK()
            preparePreview()
            startPhoneStateListen()
            // With a headset the audio leaves the speaker; null values are ignored, and nothing
            // happens while videoManager is null.
            MeetLiveComponent.headsetLiveData().observe(this, Observer<Boolean> { headsetOn ->
                if (headsetOn != null) {
                    videoManager?.setUseSpeaker(!headsetOn, true)
                }
            })
            // Each config received rebinds the beauty panel with the current settings and the
            // VideoManager; reqConfig right after asks for the first one.
            beautySettingViewModel.userBeautyConfig.observe(this, Observer<UserBeautyConfigBean> { bean ->
                findViewById<BeautySettingView>(R.id.beautySettingView).bind(
                    beautySettingViewModel.settings, bean, videoManager)
            })
            beautySettingViewModel.reqConfig()
            initGift()
            one2oneViewModel.reqCopyWriteContent()
            // Only plain calls shown in the ringing status 2 look up the per-minute cost; match
            // and date calls show none.
            if (!isMatchSource(fromMatch) && !isDateSource(fromMatch)) {
                if (model.status == 2) {
                    requestApi(
                        LinkApiService::class.java,
                        { service: LinkApiService -> service.getLinkFinancial(otherId) },
                        { result: ApiResult<ApiLinkFinancialBean> ->
                            val bean = result.data
                            // A bean that says not to show the cost stops here; a null bean falls
                            // through, gives a null cost, and also shows nothing.
                            if (bean != null && !bean.showCost()) {
                                return@requestApi
                            }
                            // Takes the cost of the first item of type 1; for example, items (type
                            // 2, 5) and (type 1, 30) give 30, shown as "30金币/分钟".
                            val cost = result.data?.items
                                ?.filter { it.type == 1 }
                                ?.map { it.cost }
                                ?.firstOrNull()
                            // status is checked again because the reply is asynchronous; a reply
                            // arriving after the call reached status 3 shows nothing.
                            if (cost != null && cost > 0 && model.status == 2) {
                                findViewById<TextView>(R.id.link_gold_info).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.link_gold_info).text = "${cost}金币/分钟"
                            }
                        },
                        onFailure = { },
                        resultAdapter = ResultAdapter::class.java
                    )
                }
            }
        }
        // Runs on both paths, including the early finish for a missing other id.
        MessageFloatViewManager.hideLinkView()
    }

    /**
     * A new intent does not rebuild the call. If link_other's texture is ready, the player is
     * re-attached to a fresh Surface from it; the new extras are ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (!isFinishing && !isDestroyed) {
            if (findViewById<TextureView>(R.id.link_other).surfaceTexture != null && findViewById<TextureView>(R.id.link_other).isAvailable) {
                player?.setDisplay(bindSurface(findViewById<TextureView>(R.id.link_other).surfaceTexture))
            }
        }
    }

    /**
     * Clears the linking flag and cancels the posted runnables, the timer and the phone listener.
     * It then shuts the model down (recycling the cover bitmap, stopping ringing and the link)
     * before the player, the VideoManager and the SDK are released. A match-source call then hands
     * over to handleWhenVideoMatchEnd.
     */
    override fun onDestroy() {
        Logger2.d(formatLog("onDestroy()"))
        setLinking(false)
        super.onDestroy()
        findViewById<TextView>(R.id.link_barrage).clearAnimation()
        findViewById<TextView>(R.id.link_hangup).removeCallbacks(autoHangup)
        findViewById<FrameLayout>(R.id.link_other_group).removeCallbacks(goneTask)
        timer.cancel()
        timer.purge()
        stopPhoneStateListen()
        if (::model.isInitialized) {
            model.run {
                if (BitmapRecycler.canRecycle(getCoverBitmap())) {
                    BitmapRecycler.recycle(getCoverBitmap())
                }
                stopRinging()
                release()
                unregisterMessages()
                stopLink()
                resume()
            }
        }
        // LiveData replays its last value to new observers, so clearing it keeps the last gift out
        // of the next screen's bubble view.
        LinkAlertManager.receiveGiftMessage.value = null
        destroySDK()
        if (isMatchSource(fromMatch)) {
            handleWhenVideoMatchEnd()
        }
    }

    /**
     * The model pauses with the screen, and the floating message view is enabled again while the
     * screen is in the background.
     */
    override fun onPause() {
        if (::model.isInitialized) {
            model.pause()
        }
        super.onPause()
        MessageFloatViewManager.setEnabled(true)
    }

    /**
     * While this screen is in front, the floating message view stays disabled.
     */
    override fun onResume() {
        super.onResume()
        if (::model.isInitialized) {
            model.resume()
        }
        MessageFloatViewManager.setEnabled(false)
    }

    /**
     * Back closes the beauty panel when it is open; otherwise it acts exactly like the hang-up
     * button of the current status.
     */
    override fun onBackPressed() {
        if (findViewById<BeautySettingView>(R.id.beautySettingView).visibility == View.VISIBLE) {
            findViewById<BeautySettingView>(R.id.beautySettingView).dismiss(beautySettingViewModel)
        } else {
            findViewById<TextView>(R.id.link_hangup).performClick()
        }
    }

    /**
     * The end messages, the status-1 hang-up and the status-3 hang-up listener all land here, so
     * the linking flag is cleared and the floating window is dismissed here as well as in
     * onDestroy. The evaluation screen opens only when evaluate is set and the call reached status
     * 3.
     */
    override fun finish() {
        super.finish()
        setLinking(false)
        FloatWindowManager.dismiss(floatWindow)
        evaluate.takeIf { it }?.let {
            if (model.status == 3) {
                VideoDateEndEvaluateActivity.Starter().start(this, otherId, model.live)
            }
        }
    }

    /**
     * With no texture it wraps link_other's current texture. The previous Surface is released
     * first, so only the newest one is kept.
     */
    private fun bindSurface(texture: SurfaceTexture? = null): Surface {
        meSurface?.release()
        return (if (texture != null) {
            Surface(texture)
        } else {
            Surface(findViewById<TextureView>(R.id.link_other).surfaceTexture)
        }).also {
            meSurface = it
        }
    }

    /**
     * Preloads gift resources and builds the gift wall, which tracks every successful send with
     * sender, receiver and gift. The wall's business id is 8 for a match, 10 for a date and 9
     * otherwise.
     */
    private fun initGift() {
        GiftResourceManager.preload()

        findViewById<ImageView>(R.id.ivGiftWallEntry).setOnClickListener {
            giftWall?.show()
        }

        giftWall =
            PGiftWall(30000, findViewById(R.id.linkGiftWallView), findViewById(R.id.linkGiftWallView), sendSuccess = { giftSendBean ->
                val from = UserManager.ins().getUid().toString()
                VideoMatchSendGiftSuccessTrack(from, otherId.toString(), giftSendBean.msg.giftId.toString(), giftSendBean.msg.giftName).apply {
                    LinkTracker.track(this)
                }
            })
        findViewById<IMGiftWallView>(R.id.linkGiftWallView).setPGiftWall(giftWall)
        findViewById<IMGiftWallView>(R.id.linkGiftWallView).setBuzId(
            if (isMatchSource(fromMatch)) { 8
            } else if (isDateSource(fromMatch)) { 10
            } else { 9 })
        findViewById<LinkGiftBubbleView>(R.id.linkGiftBubble).run {
            visibility = View.VISIBLE
        }

        // Gift messages arrive through LinkAlertManager; one becomes a bubble only when receiver,
        // sender and gift are all present, and is otherwise dropped.
        LinkAlertManager.receiveGiftMessage.observe(this, Observer<CallReceiveGiftMessage> { message ->
            message?.let { it ->
                val receiveUserId = it.receiveUser?.id
                val sendUserId = it.sendUser?.id
                val gift = it.gift
                if (receiveUserId != null && sendUserId != null && gift != null) {
                    findViewById<LinkGiftBubbleView>(R.id.linkGiftBubble).run {
                        addGift(GiftBubbleItem(
                            receiveUserId,
                            sendUserId,
                            gift))
                    }

                }
            }
        })
    }

    /**
     * Cancels any pending hide, shows the controls again and re-posts goneTask, so the controls
     * disappear 15 seconds after the last tap. The gift entry shows only once connected, and the
     * beauty bar only when beauty is enabled.
     */
    private fun restoreLinkingViews() {
        findViewById<FrameLayout>(R.id.link_other_group).removeCallbacks(goneTask)
        findViewById<TextView>(R.id.link_switch_media_linking).visibility = View.VISIBLE
        findViewById<TextView>(R.id.link_hangup).visibility = View.VISIBLE
        findViewById<TextView>(R.id.link_switch_camera).visibility = View.VISIBLE
        findViewById<TextView>(R.id.link_linking_message).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBeautySetting).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivGiftWallEntry).visibility =
            if (connected) View.VISIBLE else View.GONE
        if (BeautyChecker.isBeautyEnabled()) {
            findViewById<LinearLayout>(R.id.link_beauty_setting).visibility = View.VISIBLE
        }
        findViewById<FrameLayout>(R.id.link_other_group).postDelayed(goneTask, 15 * 1000.toLong())
    }

    private fun startPhoneStateListen() {
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .listen(listen, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * Lays out one of three states. Status 1 has only hang-up, which finishes at once, plus the
     * calling-side media switch. Status 2 has answer and refuse buttons. Status 3 shows the live
     * call's controls and tap handlers on both video groups. Both ringing states start the ring
     * and arm the 60-second autoHangup; any other value only cancels it.
     */
    private fun initViewWithStatus(status: Int) {
        Logger2.d(formatLog("initViewWithStatus():$status"))
        // Removing it first means that moving to status 3 stops a ringing timeout from hanging up
        // a connected call.
        findViewById<TextView>(R.id.link_hangup).removeCallbacks(autoHangup)
        when(status) {
            1 -> {
                findViewById<ImageView>(R.id.link_other_avatar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_other_nick).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_other_calling).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_other_calling).text = when {
                    isMatchSource(fromMatch) -> getString(com.galleza.deep.R.string.video_match_male_link_tip)
                    isDateSource(fromMatch) -> getString(com.galleza.deep.R.string.video_date_male_link_tip)
                    else -> getString(com.galleza.deep.R.string.video_link_tip)
                }

                findViewById<TextView>(R.id.tvLinkTimeTips).setText(
                    com.galleza.deep.R.string.link_one2one_calling_tips
                )
                // The time tip is shown only for match-source calls, with a different text for
                // each ringing side.
                findViewById<TextView>(R.id.tvLinkTimeTips).visibility =
                    if (isMatchSource(fromMatch))View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.link_hangup).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_answer).visibility = View.GONE
                findViewById<TextView>(R.id.link_gold_info).visibility = View.GONE
                findViewById<TextView>(R.id.link_linking_message).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_media_calling).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_switch_media_ringing).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_media_linking).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_camera).visibility = View.GONE
                findViewById<TextView>(R.id.tvBeautySetting).visibility = View.GONE
                findViewById<TextView>(R.id.link_hangup).text = "挂断"
                findViewById<TextView>(R.id.link_hangup).setOnClickListener {
                    finish()
                }

                // 60 * 1000 = 60000 ms of ringing before autoHangup clicks this button.
                findViewById<TextView>(R.id.link_hangup).postDelayed(autoHangup,
                    60 * 1000.toLong())
                findViewById<TextView>(R.id.link_switch_media_calling).setOnClickListener(CallingCameraSwitchClickListener(this))
                model.startRinging()
            }
            2 -> {
                findViewById<ImageView>(R.id.link_other_avatar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_other_nick).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_other_calling).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_other_calling).text = when {
                    isMatchSource(fromMatch) -> getString(com.galleza.deep.R.string.video_match_female_link_tip)
                    isDateSource(fromMatch) -> getString(com.galleza.deep.R.string.video_date_female_link_tip)
                    else -> getString(com.galleza.deep.R.string.video_link_other_call_tip)
                }
                findViewById<TextView>(R.id.tvLinkTimeTips).setText(
                    com.galleza.deep.R.string.link_one2one_ringing_tips
                )
                findViewById<TextView>(R.id.tvLinkTimeTips).visibility =
                    if (isMatchSource(fromMatch))View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.link_hangup).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_answer).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_linking_message).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_media_calling).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_media_ringing).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_switch_media_linking).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_camera).visibility = View.GONE
                findViewById<TextView>(R.id.tvBeautySetting).visibility = View.GONE
                findViewById<TextView>(R.id.link_hangup).text = "拒绝"
                // The ringing side gets the same 60-second timeout; it then clicks this refuse
                // listener.
                findViewById<TextView>(R.id.link_hangup).setOnClickListener(RefuseCallClickListener(this))

                findViewById<TextView>(R.id.link_hangup).postDelayed(autoHangup,
                    60 * 1000.toLong())
                findViewById<TextView>(R.id.link_answer).setOnClickListener(AcceptCallClickListener(this))

                findViewById<TextView>(R.id.link_switch_media_ringing).setOnClickListener(RingingCameraSwitchClickListener(this))
                model.startRinging()
            }
            3 -> {
                // Ringing stops as soon as the live layout is shown.
                model.stopRinging()
                findViewById<ImageView>(R.id.link_other_avatar).visibility = View.GONE
                findViewById<TextView>(R.id.link_other_nick).visibility = View.GONE
                findViewById<TextView>(R.id.link_other_calling).visibility = View.GONE
                findViewById<TextView>(R.id.link_hangup).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_answer).visibility = View.GONE
                findViewById<TextView>(R.id.link_gold_info).visibility = View.GONE
                findViewById<TextView>(R.id.link_linking_message).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_switch_media_calling).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_media_ringing).visibility = View.GONE
                findViewById<TextView>(R.id.link_switch_media_linking).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_switch_camera).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBeautySetting).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_hangup).text = "挂断"
                findViewById<TextView>(R.id.link_hangup).setOnClickListener(InitViewWithStatusOnClick6(this))

                findViewById<TextView>(R.id.link_switch_camera).setOnClickListener(InitViewWithStatusOnClick7(this))

                // The media button starts from model.isCameraOn when status 3 begins;
                // InitViewWithStatusOnClick8 toggles it afterwards.
                findViewById<TextView>(R.id.link_switch_media_linking).apply {
                    isSelected = !model.isCameraOn
                    text = if (!model.isCameraOn) "开启摄像头" else "关闭摄像头"
                    setOnClickListener(InitViewWithStatusOnClick8(this@VideoLinkOne2OneActivity))
                }

                // Tapping the full-size group restores the controls, and tapping the small one
                // swaps the views; which group is which depends on layoutSwapped.
                findViewById<FrameLayout>(R.id.link_other_group).setOnClickListener {
                    if (layoutSwapped) {
                        swapLinkViews()
                    } else {
                        restoreLinkingViews()
                    }
                }

                findViewById<FrameLayout>(R.id.link_me_group).setOnClickListener {
                    if (!layoutSwapped) {
                        swapLinkViews()
                    } else {
                        restoreLinkingViews()
                    }
                }

                findViewById<TextView>(R.id.tvBeautySetting).setOnClickListener(BeautySettingClickListener(this))
            }
        }
    }

    private fun stopPhoneStateListen() {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tm.listen(listen, PhoneStateListener.LISTEN_NONE)
    }

    /**
     * Sizes link_barrage to the text width plus horizontal padding, rounded to the nearest pixel,
     * and then starts the loop animation. For example, 300.4 px of text with 24 px of padding on
     * each side gives 348.4, which is set as 348. Blank text or a view not yet laid out only
     * clears the old animation.
     */
    private fun loopAnimateBarrage(barrage: String) {
        Logger2.d(formatLog("loopAnimateBarrage():barrage = $barrage"))
        if (isFinishing || isDestroyed || findViewById<TextView>(R.id.link_barrage) == null) {
            return
        }
        findViewById<TextView>(R.id.link_barrage)?.clearAnimation()
        if (barrage.isBlank()) {
            return
        }
        // layout stays null until the TextView has been laid out, which is why the caller posts
        // this call.
        if (findViewById<TextView>(R.id.link_barrage).layout == null) {
            return
        }
        val basicWidth = findViewById<TextView>(R.id.link_barrage).layout.paint.measureText(barrage)
        val width = basicWidth + findViewById<TextView>(R.id.link_barrage).paddingStart + findViewById<TextView>(R.id.link_barrage).paddingEnd
        Logger2.d(formatLog("loopAnimateBarrage():width = $width"))
        findViewById<TextView>(R.id.link_barrage).layoutParams.width = (width + 0.5f).toInt()
        findViewById<TextView>(R.id.link_barrage).text = barrage
        findViewById<TextView>(R.id.link_barrage).startAnimation(AnimationUtils.loadAnimation(this, com.galleza.deep.R.anim.anim_link_barrage_loop))
    }

    @SuppressLint("SetTextI18n")
    private fun observeLinkMessage(message: LinkMessage) {
        Logger2.d(formatLog("observeLinkMessage():$message"))
        when (message) {
            is VideoCallRefuseMessage, is VideoCallCancelMessage, is VideoCallTimeoutMessage, is VideoEndMessage -> {
                if (message.content.isNotBlank()) {
                    ToastUtil.show(message.content)
                }
                if (message is VideoEndMessage) {
                    // reportLinkFinish reports only while connected is true, so it must run before
                    // connected is cleared.
                    reportLinkFinish(false, message.from)
                    // The or keeps a timeout already set by the local timer even if the message
                    // reports none.
                    matchTimeout = message.isMatchTimeout or matchTimeout
                    connected = false
                }
                findViewById<TextView>(R.id.link_hangup).removeCallbacks(autoHangup)
                if (!isFinishing && !isDestroyed) {
                    finish()
                }
            }

            is LinkFeeDeductionMessage -> {
                // Each fee deduction refreshes the gold display.
                updateWallet()
            }
            is LinkAlertMessage -> {
                // Blank alerts show nothing; others open a dialog that cannot be cancelled and
                // closes only through its button.
                if (message.content.isBlank()) {
                    return
                }
                IkAlertDialog.Builder(this).apply {
                    setCancelable(false)
                    setTitle("温馨提示")
                    setMessage(message.content)
                    setPositiveButton("我知道了") { dialog, _ -> dialog.dismiss() }
                }.run { DialogHelper.show(create()) }
            }
            is VideoCallLinkMessage -> {
                // The entry with the own uid is pushed and the first entry with another uid is
                // played; either can be null, in which case its try method does nothing.
                model.live = message.live
                model.slot = message.slot
                model.selfLink = message.users.firstOrNull { it.uid == UserManager.ins().getUid() }
                model.otherLink = message.users.firstOrNull { it.uid != UserManager.ins().getUid() }
                model.startLink()
                initViewWithStatus(3)
                tryStartPlay()
                tryStartSend()
                findViewById<TextView>(R.id.link_linking_message).text = "正在连接中..."
                // Both directions stay muted until the connect message. The barrage starts in a
                // post, after layout, because loopAnimateBarrage needs a laid-out view.
                player?.setAudioMute(true)
                videoManager?.setAudioMute(true)
                findViewById<TextView>(R.id.link_barrage).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_barrage).post {
                    loopAnimateBarrage(one2oneViewModel.videoMarqueeContent ?: "")
                }
            }
            is VideoCallConnectMessage -> {
                // Connecting unmutes both sides, hides the blurred cover, starts counting from
                // 00:00, schedules the control hide and marks the model as status 3.
                player?.setAudioMute(false)
                videoManager?.setAudioMute(false)
                findViewById<SafetySimpleDraweeView>(R.id.link_other_foreground).visibility = View.GONE
                findViewById<TextView>(R.id.link_linking_message).text = "00:00"
                connected = true
                findViewById<TextView>(R.id.tvLinkTimeTips).visibility = View.GONE
                if (isMatchSource(fromMatch)) {
                    // Match calls take their limit from the message; other calls keep 180 seconds,
                    // which the timer task checks only for matches.
                    matchTimeoutSeconds = message.timer
                }
                Logger2.d(formatLog("fromMatch=$fromMatch, fromMatchTimeout=$matchTimeoutSeconds"))
                elapsed = 0
                // The first tick comes after 1 s, then one every 1 s at a fixed rate.
                timer.scheduleAtFixedRate(ElapsedTimerTask(), 1000L, 1000L)
                findViewById<FrameLayout>(R.id.link_other_group).postDelayed(goneTask, 15 * 1000.toLong())
                model.poorQuality.observe(this, Observer<Boolean> { poor ->
                    findViewById<TextView>(R.id.link_linking_quality).visibility = if (poor) View.VISIBLE else View.GONE
                })
                if (BeautyChecker.isBeautyEnabled()) {
                    // With beauty enabled, the beauty bar is set up one second later by
                    // LinkBeautySettingRunnable; otherwise it stays hidden.
                    findViewById<LinearLayout>(R.id.link_beauty_setting).postDelayed(LinkBeautySettingRunnable(this), 1000L)
                } else {
                    findViewById<LinearLayout>(R.id.link_beauty_setting).visibility = View.GONE
                }
                findViewById<ImageView>(R.id.ivGiftWallEntry).visibility = View.VISIBLE
                model.status = 3
                val live = model.live
                // Tracking source codes are 4 for a match, 6 for a date and 5 for a plain call;
                // reportLinkFinish uses the same mapping.
                val match = when {
                    isMatchSource(fromMatch) -> 4
                    isDateSource(fromMatch) -> 6
                    else -> 5
                }
                LinkTracker.track(LinkEnterTrack(otherId, live, 0, match))
            }
            is VideoLinkChangeMessage -> {
                // For each side, an existing link is updated in place and a side seen for the
                // first time is adopted and started. An update of the own link also restarts
                // sending with the link's current mix address.
                message.users.firstOrNull { it.uid != UserManager.ins().getUid() }?.let {
                    model.otherLink?.let { link ->
                        LinkUpdater.update(link, it)
                    } ?: run {
                        model.otherLink = it
                        tryStartPlay()
                    }
                }
                message.users.firstOrNull { it.uid == UserManager.ins().getUid() }?.let {
                    model.selfLink?.let { link ->
                        LinkUpdater.update(link, it)
                        videoManager?.startSend(it.mix, false)
                    } ?: run {
                        model.selfLink = it
                        tryStartSend()
                    }
                }
            }
        }
    }

    /**
     * Creates the VideoManager with the front camera, mirroring and beauty on. The preview starts
     * once link_me's texture exists, and sending is attempted from there.
     */
    private fun preparePreview() {
        Logger2.d(formatLog("preparePreview()"))
        videoManager = VideoManager(application).apply {
            initAdapt(AdaptReqListener())
            setZegoCommunicationMode(1)
            setBeautyMode(1)
            setCameraFacing(1)
            setFrontMirror(true)
            enableBeauty(true)
            setEventListener(event)
        }
        findViewById<TextureView>(R.id.link_me).surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // The texture the preview currently draws into; null after destruction, so size
            // changes before a new texture arrives are ignored.
            var a: SurfaceTexture? = null
            override fun onSurfaceTextureAvailable(s: SurfaceTexture, i: Int, i1: Int) {
                Logger2.d(formatLog("Drawer.onSurfaceTextureAvailable()-link_me:$s，$i，$i1"))
                videoManager?.run {
                    val previewWH = getPreviewWH(getCameraFacing())
                    if (previewWH != null) {
                        // The preview size is passed as (smaller, larger), so the fit is made
                        // against a portrait frame whatever order the camera reports; for example,
                        // 1280x720 is passed as 720, 1280.
                        val size = TextureSizeHelper.adjustTextureSize(
                            i,
                            i1,
                            previewWH[0].coerceAtMost(previewWH[1]),
                            previewWH[0].coerceAtLeast(previewWH[1])
                        )
                        initView(Surface(s), size.first, size.second)
                        Logger2.v(formatLog("Drawer.onSurfaceTextureAvailable()-link_me-mixer-adjustTextureSize:$s，${size.first}，${size.second}"))
                    } else {
                        initView(Surface(s), i, i1)
                        Logger2.d(formatLog("Drawer.onSurfaceTextureAvailable()-link_me-mixer:$s，$i，$i1"))
                    }
                    startPreview(null)
                }
                // The own avatar and tips cover the preview only while the camera is off.
                findViewById<SafetySimpleDraweeView>(R.id.link_me_avatar).visibility = if (model.isCameraOn) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.link_me_tips).visibility = if (model.isCameraOn) View.GONE else View.VISIBLE
                a = s
                // Both this callback and the link message call tryStartSend; it does nothing until
                // selfLink is set.
                tryStartSend()
            }

            override fun onSurfaceTextureSizeChanged(s: SurfaceTexture, i: Int, i1: Int) {
                Logger2.d(formatLog("Drawer.onSurfaceTextureSizeChanged()-link_me:$s，$i，$i1"))
                // A different texture is handed over as a new Surface; a size change on the same
                // texture only updates the output size.
                if (a != null && a != s) {
                    videoManager?.setNewSurface(Surface(s))
                    a = s
                }
                if (a != null) {
                    videoManager?.run {
                        val previewWH = getPreviewWH(getCameraFacing())
                        if (previewWH != null) {
                            val size = TextureSizeHelper.adjustTextureSize(
                                i,
                                i1,
                                previewWH[0].coerceAtMost(previewWH[1]),
                                previewWH[0].coerceAtLeast(previewWH[1])
                            )
                            setNewScWH(size.first, size.second)
                            Logger2.v(formatLog("Drawer.onSurfaceTextureSizeChanged()-link_me-mixer-adjustTextureSize:$s，${size.first}，${size.second}"))
                        } else {
                            initView(Surface(s), i, i1)
                            Logger2.d(formatLog("Drawer.onSurfaceTextureSizeChanged()-link_me-mixer:$s，$i，$i1"))
                        }
                    }
                }
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                Logger2.d(formatLog("Mixer.onSurfaceTextureDestroyed()-link_me:$surfaceTexture，${isFinishing}"))
                // While finishing, onDestroy stops sending through destroySDK, so it is not
                // stopped here.
                if (!isFinishing) {
                    tryStopSend()
                }
                findViewById<SafetySimpleDraweeView>(R.id.link_me_avatar).visibility = View.VISIBLE
                findViewById<TextView>(R.id.link_me_tips).visibility = View.VISIBLE
                a = null
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }
        }
    }

    /**
     * Test builds skip the live-room config, turn on the Zego test environment and set the KRNS
     * flag to 1; other builds apply the config and set 0. The user id is given to the SDK before
     * logging starts.
     */
    private fun prepareSDK() {
        Logger2.d(formatLog("prepareSDK():${InkeConfig.useTestEnv()}"))
        if (!InkeConfig.useTestEnv()) {
            ZegoLiveRoom.setConfig(LinkUtils.getZegoLiveRoomConfig())
        }
        ZegoKeeper.setZegoAppInfo(2, ZEGO_APP_ID, LinkUtils.getZegoAppSign())
        if (InkeConfig.useTestEnv()) {
            ZegoKeeper.setZegoTestEnv(true)
        }
        SDKToolkit.setKrnsEnv(if (InkeConfig.useTestEnv()) 1 else 0)
        SDKToolkit.setUID(UserManager.ins().getUid().toString())
        VideoManager.startSDKLog()
    }

    /**
     * Null before preparePreview and after tryRelease; the click listeners call it with ?..
     */
    fun getVideoManager() = videoManager

    /** The beauty levels in use, pushed again to the panel after the views swap. */
    val mBeautyParams get() = beautySettingViewModel.settings

    /** Records the end of the call (a hang-up by the user when [byUser]); finish() follows. */
    fun exitLink(byUser: Boolean) {
        reportLinkFinish(byUser)
    }

    fun showSwapHint() {
        ToastUtil.show("点击小窗口可切换画面")
    }

    /**
     * Exchanges the two groups' layout params, fits each TextureView to its new group, and
     * reorders the remote group. Sizes come from measurements taken before this swap: with a 2340
     * px tall full-size group, link_me becomes 2340 * 9 / 16 = 1316 px wide and 2340 px high.
     */
    fun swapLinkViews() {
        val meGroupParams = findViewById<FrameLayout>(R.id.link_me_group).layoutParams
        findViewById<FrameLayout>(R.id.link_me_group).layoutParams = findViewById<FrameLayout>(R.id.link_other_group).layoutParams
        findViewById<TextureView>(R.id.link_me).layoutParams.width = findViewById<FrameLayout>(R.id.link_other_group).measuredHeight * 9 / 16
        findViewById<TextureView>(R.id.link_me).layoutParams.height = findViewById<FrameLayout>(R.id.link_other_group).measuredHeight
        findViewById<FrameLayout>(R.id.link_other_group).layoutParams = meGroupParams
        findViewById<TextureView>(R.id.link_other).layoutParams.width = findViewById<FrameLayout>(R.id.link_me_group).measuredWidth
        findViewById<TextureView>(R.id.link_other).layoutParams.height = findViewById<FrameLayout>(R.id.link_me_group).measuredHeight
        // Swapping back puts the remote group at index 0, behind the local one; swapping puts it
        // just after the local group, so the later child, the small window, is drawn on top.
        if (layoutSwapped) {
            findViewById<FrameLayout>(R.id.link_other_group).also {
                val parent = it.parent as ViewGroup
                parent.removeView(it)
                parent.addView(it, 0)
            }
        } else {
            findViewById<FrameLayout>(R.id.link_other_group).also {
                val parent = it.parent as ViewGroup
                parent.removeView(it)
                parent.addView(it,
                    parent.indexOfChild(findViewById<FrameLayout>(R.id.link_me_group)) + 1)
            }
        }
        layoutSwapped = !layoutSwapped
    }

    companion object {
        /** Zego 应用 id */
        private const val ZEGO_APP_ID = 0L

        private var inMatch = false
        /**
         * Process-wide flag for a call screen being up; written under the class lock by
         * setLinking, read without it.
         */
        private var linking = false

        @Synchronized
        fun setLinking(value: Boolean) {
            Logger2.d(formatLog("linking=$value"))
            linking = value
        }

        fun isLinking(): Boolean = linking

        /** The other screens ask "is a video call screen up" under these names. */
        fun isActive() = isLinking()
        fun isRunning() = isLinking()
        fun isShowing() = isLinking()
        fun isExisting() = isLinking()
        fun isClosingVideoLink() = isLinking()
        fun isClosingAudioLink() = isLinking()
        fun isActivityLaunching() = isLinking()
        val inAudioCall get() = isLinking()

        fun isInMatch(): Boolean = inMatch

        fun getVideoManager(activity: VideoLinkOne2OneActivity) = activity.getVideoManager()

        /** Set while the call shows as the small floating window instead of this screen. */
        private var floatMode = false

        fun setFloatMode(value: Boolean) {
            floatMode = value
        }

        /**
         * Same flag as setFloatMode under another name.
         */
        fun setMinimized(value: Boolean) = setFloatMode(value)

        /** The listeners' views of an activity's private parts. */
        fun fromMatch(activity: VideoLinkOne2OneActivity) = activity.fromMatch
        fun autoHangupTaskOf(activity: VideoLinkOne2OneActivity) = activity.autoHangup
        fun isViewSwapped(activity: VideoLinkOne2OneActivity) = activity.layoutSwapped
        fun swapViews(activity: VideoLinkOne2OneActivity) = activity.swapLinkViews()
        fun getLinkVideoViewOf(activity: VideoLinkOne2OneActivity) = activity.floatWindow
        fun getPlayer(activity: VideoLinkOne2OneActivity) = activity.player

        /** A video speed match is a video call of its own kind; this screen carries no voice call. */
        fun isVideoCall(source: Int) = isMatchSource(source)
        fun isVoiceCall(source: Int) = false

        fun setInMatch(value: Boolean) {
            inMatch = value
        }

        /**
         * Reopens this screen, with no extras, only while a call is flagged and no match is; a
         * fresh instance opened this way finishes in onCreate for lack of an "other" id.
         */
        fun startIfIdle(context: Context) {
            if (isLinking() && !isInMatch()) {
                Starter().start(context)
            }
        }

        /**
         * Returns the linking flag and, when it is set, tells the user that the feature is
         * unavailable during a call.
         */
        fun checkInCall(): Boolean {
            val inCall = isLinking()
            if (inCall) {
                ToastUtil.show("正在通话中，暂无法使用该功能")
            }
            return inCall
        }

        /**
         * Source codes: 2 marks a match and 3 marks a date; every other value is a plain call.
         */
        fun isMatchSource(source: Int) = source == 2

        fun isDateSource(source: Int) = source == 3
    }

    class Starter {
        fun start(context: Context) {
            context.startActivity(Intent(context, VideoLinkOne2OneActivity::class.java))
        }

        fun start(activity: Activity, other: Int, status: Int) = startChecked(activity, other, status)

        /**
         * Both permissions must already be granted (0 is PERMISSION_GRANTED). The linking flag is
         * set before the activity starts, so isLinking is true during launch. Otherwise both
         * permissions are requested with request code 2, a toast asks for them,
         * PermissionRetryTask runs after 2 s, and no call screen opens.
         */
        fun startChecked(activity: Activity, other: Int = 0, status: Int,
                from: Int = 1) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == 0
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == 0) {
                Intent(activity, VideoLinkOne2OneActivity::class.java).apply {
                    putExtra("other", other)
                    putExtra("status", status)
                    putExtra("from_match", from)
                    setLinking(true)
                }.run {
                    activity.startActivity(this)
                }
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
                ), 2)
                ToastUtil.show("请打开相机权限和麦克风权限")
                activity.window.peekDecorView().postDelayed(PermissionRetryTask(from), 2000L)
            }
        }

    }

    /**
     * Does not start the call again: for a match source it only ends the match, and for other
     * sources it does nothing.
     */
    class PermissionRetryTask(private val from: Int) : Runnable {
        override fun run() {
            if (isMatchSource(from)) {
                MatchManager.onVideoMatchEnd()
            }
        }
    }

    /** 通话计时，每秒刷新一次 */
    private inner class ElapsedTimerTask : TimerTask() {
        /**
         * elapsed is incremented on the Timer thread, while the text and the limit check run on
         * the UI thread; for example, 75 s shows "01:15". At the match limit, matchTimeout is set
         * before hang-up is clicked, so the end flow sees the timeout.
         */
        override fun run() {
            elapsed++
            runOnUiThread {
                if (isFinishing || isDestroyed) {
                    return@runOnUiThread
                }
                findViewById<TextView>(R.id.link_linking_message)?.text =
                    String.format(Locale.US, "%02d:%02d", elapsed / 60, elapsed % 60)
                if (isMatchSource(fromMatch) && elapsed >= matchTimeoutSeconds) {
                    matchTimeout = true
                    findViewById<TextView>(R.id.link_hangup)?.performClick()
                }
            }
        }
    }

    /**
     * Builds a new player for otherLink's draw address on each call and does nothing while
     * otherLink is null. If link_other is ready, the player is attached, started at full volume
     * and sized as a 9:16 picture covering the view; the listener set below attaches later
     * textures.
     */
    private fun tryStartPlay() {
        Logger2.d(formatLog("tryStartPlay():${model.otherLink}"))
        model.otherLink?.let { link ->
            player = createPlayer(application).apply {
                setDisplay(null as Surface?)
                setEventListener(VideoEvent.EventListener { })
                // A negative audio sid is not passed on; the event listener sets it again on event
                // 2.
                if (model.audioSid >= 0) {
                    setAudioSID(model.audioSid)
                }
                setVideoSizeChangedListener(VideoSizeListener(link, this@VideoLinkOne2OneActivity))
                setStreamUrl(link.draw, false)
                Logger2.e("devlog", "VideoLinkOne2OneActivity 拉流 Url=${link.draw}")
            }
            if (findViewById<TextureView>(R.id.link_other).isAvailable) {
                player?.setDisplay(bindSurface())
                player?.start()
                player?.setAllVolume(1f)
                // The content is measured width by width * 16 / 9; for example, 1080 wide gives
                // 1920 high.
                adjustTextureSize(findViewById<TextureView>(R.id.link_other).measuredWidth, findViewById<TextureView>(R.id.link_other).measuredHeight,
                        findViewById<TextureView>(R.id.link_other).measuredWidth, findViewById<TextureView>(R.id.link_other).measuredWidth * 16 / 9,
                    findViewById<TextureView>(R.id.link_other)
                )
                centerTextureInLayout(findViewById<FrameLayout>(R.id.link_other_group), findViewById<TextureView>(R.id.link_other))
                findViewById<ImageView>(R.id.toFloating).visibility = View.VISIBLE
            }
            findViewById<TextureView>(R.id.link_other).surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(s: SurfaceTexture, i: Int, i1: Int) {
                    Logger2.d(formatLog("Drawer.onSurfaceTextureAvailable()-link_other:$s，$i，$i1"))
                    player?.setDisplay(bindSurface(s))
                    adjustTextureSize(i, i1, i, i * 16 / 9, findViewById<TextureView>(R.id.link_other))
                    centerTextureInLayout(findViewById<FrameLayout>(R.id.link_other_group), findViewById<TextureView>(R.id.link_other))
                    findViewById<ImageView>(R.id.toFloating).visibility = View.VISIBLE
                }

                override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, i: Int, i1: Int) {
                }

                override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

                }

                override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                    Logger2.d(formatLog("Drawer.onSurfaceTextureDestroyed()-link_other:$surfaceTexture"))
                    // The player is detached before the texture is released, so it no longer draws
                    // into it.
                    player?.setDisplay(null as Surface?)
                    surfaceTexture.release()
                    return true
                }
            }
        }
    }

    /**
     * Works only with selfLink set. It pushes link.mix on the link's slot, routes audio by headset
     * state, and sends the cover picture instead of camera frames while the camera is off. It then
     * runs the 4096 event path by hand.
     */
    private fun tryStartSend() {
        Logger2.d(formatLog("tryStartSend():${model.selfLink}"))
        model.selfLink?.let { link ->
            SDKToolkit.setForcePushAudio(false)
            videoManager?.setAudioEncodeType(1)
            videoManager?.KronosSetDisPlaySlot(link.slot)
            videoManager?.startSend(link.mix, false)
            videoManager?.setVoiceGain(133)
            videoManager?.setUseSpeaker(!MeetLiveComponent.isHeadsetOn(), true)
            videoManager?.setSendPicture(!model.isCameraOn, model.getCoverBitmap(), null)
            event.onVideoEvent(4096)
            Logger2.w("devlog", "VideoLinkOne2OneActivity 推流 Url=${link.mix}")
            Logger2.w("devlog", "VideoLinkOne2OneActivity 推流 slot=${link.slot}")
        }
    }

    /**
     * Skipped while AppConfigManager's switch is on. Above 200 gold the entry is made INVISIBLE,
     * keeping its space; at 200 or less the count is shown, so 150 shows "150".
     */
    fun updateWallet() {
        if (AppConfigManager.isSwitchOn()) {
            Logger2.i("test video updateWallet is return because JiaBai")
            return
        }
        Logger2.i("test updateWallet")
        WalletUtils.fetchWalletDetails { walletBean ->
            val gold = walletBean.gold
            if (gold > 200) {
                findViewById<LinearLayout>(R.id.linkGold)?.visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.linkGoldNum)?.text = gold.toString()
                findViewById<LinearLayout>(R.id.linkGold)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stops and releases the player, then stops sending and releases the VideoManager; both fields
     * end up null, so later ?. calls do nothing.
     */
    private fun tryRelease() {
        Logger2.d(formatLog("tryRelease()"))
        tryStopPlay()
        player?.release()
        player = null
        tryStopSend()
        videoManager?.finalRelease()
        videoManager?.release()
        videoManager = null
    }

    /**
     * Media objects are released before SDK logging stops and the Zego SDK is released.
     */
    private fun destroySDK() {
        Logger2.d(formatLog("destroySDK()"))
        tryRelease()
        VideoManager.stopSDKLog()
        ZegoKeeper.releaseZegoSDK()
    }

    private fun tryStopPlay() {
        Logger2.d(formatLog("tryStopPlay()"))
        player?.setAudioMute(false)
        if (player?.isPlaying == true) {
            player?.stop()
        }
    }

    /**
     * Unmutes, stops sending if active, sets communication mode 0 and speaker routing with false,
     * and tears down the preview and its surfaces; also used when link_me's texture is destroyed
     * mid-call.
     */
    private fun tryStopSend() {
        Logger2.d(formatLog("tryStopSend()"))
        Logger2.e("devlog", "VideoLinkOne2OneActivity stop 推流")
        videoManager?.setAudioMute(false)
        if (videoManager?.isSending == true) {
            videoManager?.stopSend()
        }
        videoManager?.setZegoCommunicationMode(0)
        videoManager?.setUseSpeaker(!MeetLiveComponent.isHeadsetOn(), false)
        videoManager?.stopPreview()
        videoManager?.mGLSurface?.release()
        videoManager?.destroySurfaceView()
    }

    /**
     * Places a TextureView larger than its layout so their centres match. For example, 1316x2340
     * in a 1080x2340 layout gives deltaX 118 and deltaY 0, so the bounds are (-118, 0, 1198,
     * 2340).
     */
    private fun centerTextureInLayout(layout: FrameLayout, textureView: TextureView) {
        val scaleLayoutWidth = textureView.layoutParams.width
        val scaleLayoutHeight = textureView.layoutParams.height
        val deltaX = (scaleLayoutWidth - layout.measuredWidth) / 2
        val deltaY = (scaleLayoutHeight - layout.measuredHeight) / 2
        textureView.layout(-deltaX, -deltaY, scaleLayoutWidth - deltaX, scaleLayoutHeight - deltaY)
    }

    /**
     * Scales the content to cover the visible area, comparing ratios by cross-multiplying: content
     * relatively wider than the view scales by height, otherwise by width. For example, visible
     * 1080x2340 and content 1080x1920 give 1080*2340 > 1080*1920, a ratio of 2340/1920 = 1.21875
     * and a size of 1316x2340.
     */
    private fun adjustTextureSize(visibleWidth: Int, visibleHeight: Int,
            contentWidth: Int, contentHeight: Int, view: TextureView) {
        Logger2.d(formatLog("adjustTextureSize():($visibleWidth, $visibleHeight), ($contentWidth, $contentHeight)"))
        if (contentWidth * visibleHeight > visibleWidth * contentHeight) {
            val ratio = visibleHeight * 1.0f / contentHeight
            view.layoutParams.apply {
                width = (contentWidth * ratio).toInt()
                height = (ratio * contentHeight).toInt()
            }
        } else {
            val ratio = visibleWidth * 1.0f / contentWidth
            view.layoutParams.apply {
                width = (contentWidth * ratio).toInt()
                height = (ratio * contentHeight).toInt()
            }
        }
    }

    /**
     * Reports only calls that connected: result 1 for a user hang-up and 3 otherwise, with the
     * 4/6/5 source mapping and the optional from tag.
     */
    private fun reportLinkFinish(byUser: Boolean, from: String = "") {
        if (!connected) {
            return
        }
        val result = if (byUser) 1 else 3
        val type = when {
            isMatchSource(fromMatch) -> 4
            isDateSource(fromMatch) -> 6
            else -> 5
        }
        LinkTracker.track(LinkFinishTrack(otherId, model.live, result, type, from))
    }

    /**
     * For a current user of gender 1, the match screen reopens on the current activity after 100
     * ms on GlobalScope, carrying otherId only after a timeout; otherwise the match ends through
     * MatchManager.
     */
    private fun handleWhenVideoMatchEnd() {
        val entity = UserModelRepositoryGlue.mine().currentUser()
        Logger2.d(formatLog("handleWhenVideoMatchEnd():$matchTimeout"))
        if (entity != null && entity.gender == 1) {
            GlobalScope.launch {
                delay(100)
                (currentActivity() as FragmentActivity?)?.let { activity ->
                    if (matchTimeout) {
                        LinkMatchActivity.Starter(activity, 2, otherId).start()
                    } else {
                        LinkMatchActivity.Starter(activity, 2).start()
                    }
                }
            }
        } else {
            MatchManager.onVideoMatchEnd()
        }
    }

}
