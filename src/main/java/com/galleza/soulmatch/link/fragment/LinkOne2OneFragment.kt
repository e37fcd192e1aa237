/*
 * Drives the in-call screen of a one-to-one voice link. The fragment reads three launch arguments,
 * pushes the starting mute and speaker state into the shared link model held by LinkAlertManager,
 * and shows both users. It then keeps the UI in step with that model's LiveData for volume,
 * network quality, elapsed time and wallet refresh. onViewCreated runs readArguments first because
 * the audio sync, the UI binding and the gift setup all read the fields it fills. State that
 * outlives this screen sits in LinkAlertManager (linkModel, taInfoListener, receiveGiftMessage),
 * and onDestroyView resets part of it. Every click handler returns early when
 * ViewClickUtils.isFastClick reports a repeated tap.
 */
package com.galleza.soulmatch.link.fragment

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.galleza.soulmatch.AppConfigManager
import com.galleza.soulmatch.GiftResourceManager
import com.galleza.soulmatch.IMMessageListActivity
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.financial.WalletUtils
import com.galleza.soulmatch.http.GiftSendBean
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.LinkOne2OneActivity
import com.galleza.soulmatch.link.track.LinkFinishTrack
import com.galleza.soulmatch.link.track.MatchLinkSendGiftSuccessTrack
import com.galleza.soulmatch.link.view.LinkGiftBubbleView
import com.galleza.soulmatch.link.view.TalkingWaveView
import com.galleza.soulmatch.link.viewmodel.LinkOne2OneViewModel
import com.galleza.soulmatch.presenter.PGiftWall
import com.galleza.soulmatch.toLogMessage
import com.galleza.soulmatch.user.charge.UserChargeDialog
import com.galleza.soulmatch.util.formatDuration
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.view.IMGiftWallView
import com.galleza.soulmatch.voice.component.MeetLiveComponent
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.bindLifecycle
import infra.feature.core.link.gift.GiftBubbleItem
import app.link.tracking.LinkTracker
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.UserManager
import rx.Subscription

class LinkOne2OneFragment : BaseFragment() {
    /**
     * Copied from the "from" argument. A value of 1 selects gift buz id 6, finish-track reason
     * code 3 and the time tip for gender-0 users; any other value gives 7 and 2 and never shows
     * the tip.
     */
    private var fromSource: Int = 0
    /**
     * Initial speaker and mute choices from the arguments. syncAudioState reads them once; after
     * that the selected state of the two buttons is what toggles and what isSpeakerSelected and
     * isMuteSelected report.
     */
    private var speakerOpen = true
    private var muteOpen = false
    private var subscription: Subscription? = null
    private var giftWall: PGiftWall? = null

    /**
     * The factory ignores modelClass and always builds a LinkOne2OneViewModel, so the unchecked
     * cast holds only while this delegate asks for that type.
     */
    private val viewModel by viewModels<LinkOne2OneViewModel>(
        factoryProducer = {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return LinkOne2OneViewModel() as T
                }
            }
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.galleza.deep.R.layout.fragment_link_one2one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the calls below, since syncAudioState, initUi and initGift read
        // fromSource, speakerOpen and muteOpen.
        readArguments()
        syncAudioState()
        loadBackground()
        initUi()
        initGift()
    }

    /**
     * Wires the gift wall entry, the PGiftWall presenter and the incoming-gift bubbles. Everything
     * here keys off the other user's id in LinkAlertManager.linkModel.
     */
    private fun initGift() {
        GiftResourceManager.loadResources()
        requireView().findViewById<ImageView>(R.id.ivGiftWallEntry).setOnClickListener {
            if(ViewClickUtils.isFastClick(it))  return@setOnClickListener
            // The coroutine is bound to the clicked view's lifecycle, and the wall opens only when
            // the other user's id is already known.
            GlobalScope.launch(Dispatchers.Main) {
                val taId = LinkAlertManager.linkModel?.taUser?.id
                if(null != taId) {
                    giftWall?.showGiftWall(taId.toInt())
                }
            }.bindLifecycle(it)
        }

        // The callback records a send-success track with our uid, the other user's id and the gift
        // id and name. Nothing is tracked when linkModel or taUser is null at the moment the send
        // succeeds.
        giftWall = PGiftWall(30000, requireView().findViewById<IMGiftWallView>(R.id.linkGiftWallView), requireView().findViewById<IMGiftWallView>(R.id.linkGiftWallView)) { giftSendBean: GiftSendBean ->
            LinkAlertManager.linkModel?.let {
                it.taUser?.let {
                    LinkTracker.track(
                        MatchLinkSendGiftSuccessTrack(UserManager.ins().uid.toString(),
                            it.id.toString(), giftSendBean.msg.giftId.toString(), giftSendBean.msg.giftName
                        )
                    )
                }
            }

        }
        requireView().findViewById<IMGiftWallView>(R.id.linkGiftWallView).setPGiftWall(giftWall)
        // Buz id follows fromSource: 1 gives 6, anything else (including the default 0) gives 7.
        requireView().findViewById<IMGiftWallView>(R.id.linkGiftWallView).setBuzId(if(fromSource == 1) 6 else 7)


        // The observer is registered only if the other user's id is known at this point. When the
        // info arrives later through taInfoListener, gift bubbles are not observed for this view.
        LinkAlertManager.linkModel?.taUser?.id?.let {
            LinkAlertManager.receiveGiftMessage.observe(viewLifecycleOwner) {
                if(LinkAlertManager.linkModel?.taUser != null && it!=null) {
                    val receiveId = it.receiveUser?.id
                    val fromId = it.sendUser?.id
                    val gift = it.gift
                    // A bubble is added only when receiver id, sender id and gift are all present;
                    // partial messages are dropped silently.
                    if(receiveId != null && fromId != null && gift != null) {
                        requireView().findViewById<LinkGiftBubbleView>(R.id.linkGiftBubble).addGift(
                            GiftBubbleItem(receiveId, fromId, it.gift))
                    }
                }
            }
        }


    }

    /**
     * Shows the other user's name and avatar, or defers that to taInfoListener when linkModel has
     * no taUser yet, and drives their talking wave from taVolume.
     */
    private fun bindTaInfo() {
        val ta = LinkAlertManager.linkModel?.taUser
        if (ta == null) {
            // An existing listener is left in place rather than replaced. onDestroyView clears it
            // so a later screen can install its own.
            if (LinkAlertManager.taInfoListener == null) {
                // The other side's info is not loaded yet; fill it in once it arrives
                LinkAlertManager.taInfoListener = { user ->
                    requireView().findViewById<TextView>(R.id.linkOne2OneTaName).text = user.nick
                    requireView().findViewById<SafetySimpleDraweeView>(R.id.linkOne2OneTaAvatar)
                        .let {
                            it.loadAvatar(user.portrait, user.gender, true)
                        }
                }
            }

        } else {
            requireView().findViewById<SafetySimpleDraweeView>(R.id.linkOne2OneTaAvatar).let {
                it.loadAvatar(ta.portrait, ta.gender, true)
            }
            requireView().findViewById<TextView>(R.id.linkOne2OneTaName).text = ta.nick
        }

        LinkAlertManager.linkModel?.taVolume?.observe(viewLifecycleOwner) {
            if (it != null) {
                // Strictly above 50 starts the wave, so a volume of exactly 50 stops it.
                if (it > 50) {
                    view?.findViewById<TalkingWaveView>(R.id.linkOne2OneTaTalkingWave)?.startWave()
                } else {
                    view?.findViewById<TalkingWaveView>(R.id.linkOne2OneTaTalkingWave)?.stopWave()
                }
            }
        }
    }


    /**
     * Binds our own avatar and name, and drives our talking wave from myVolume.
     */
    private fun bindMyInfo() {
        val my = LinkAlertManager.linkModel?.myUser
        my?.let {
            requireView().findViewById<SafetySimpleDraweeView>(R.id.linkOne2OneMyAvatar).loadAvatar(
                it.portrait, it.gender, true
            )
            requireView().findViewById<TextView>(R.id.linkOne2OneMyName).text = it.nick
            // The tip appears only for source 1 with gender 0. setTime hides it with the first
            // non-negative time value.
            if (fromSource == 1 && it.gender == 0) {
                requireView().findViewById<TextView>(R.id.tvLinkTimeTips).visibility = View.VISIBLE
            }
        }

        LinkAlertManager.linkModel?.myVolume?.observe(viewLifecycleOwner) {
            if (it != null) {
                // While the mute button is selected the wave stays stopped even at high volume, so
                // a muted user never looks like they are talking.
                if (it > 50 && view?.findViewById<LinearLayout>(R.id.linkOne2OneMute)?.isSelected != true) {
                    view?.findViewById<TalkingWaveView>(R.id.linkOne2OneMyTalkingWave)?.startWave()
                } else {
                    view?.findViewById<TalkingWaveView>(R.id.linkOne2OneMyTalkingWave)?.stopWave()
                }
            }
        }
    }


    /**
     * Applies the starting mute and speaker state and keeps the speaker forced off whenever
     * MeetLiveComponent reports it locked.
     */
    private fun syncAudioState() {
        MeetLiveComponent.speakerLocked.observe(viewLifecycleOwner) {
            if (null != it) {
                // Only a lock (true) is acted on. An unlock leaves the button and the speaker as
                // they are until the user taps again.
                if (it) {
                    view?.findViewById<LinearLayout>(R.id.linkOne2OneSpeakerSwitch)?.isSelected =
                        !it
                    LinkAlertManager.linkModel?.switchSpeaker(false)
                }
            }
        }

        LinkAlertManager.linkModel?.muteAudio(muteOpen)
        requireView().findViewById<LinearLayout>(R.id.linkOne2OneMute).isSelected = muteOpen
        // The lock overrides the speakerOpen argument: while locked the speaker starts off
        // whatever the caller asked for.
        if (MeetLiveComponent.speakerLocked.value == true) {
            view?.findViewById<LinearLayout>(R.id.linkOne2OneSpeakerSwitch)?.isSelected = false
            LinkAlertManager.linkModel?.switchSpeaker(false)
        } else {
            LinkAlertManager.linkModel?.switchSpeaker(speakerOpen)
            view?.findViewById<LinearLayout>(R.id.linkOne2OneSpeakerSwitch)?.isSelected =
                speakerOpen
        }
    }

    /**
     * Defaults (0, true, false) apply when the fragment is created without newInstance or a key is
     * missing, and they match the Factory's keys.
     */
    private fun readArguments() {
        fromSource = arguments?.getInt("from", 0) ?: 0
        speakerOpen = arguments?.getBoolean("speaker_open", true) ?: true
        muteOpen = arguments?.getBoolean("mute_open", false) ?: false
    }

    private fun initUi() {
        bindMyInfo()
        bindTaInfo()

        requireView().findViewById<LinearLayout>(R.id.linkOne2OneMute).setOnClickListener {
            toggleMute(it)
        }
        requireView().findViewById<LinearLayout>(R.id.linkOne2OneHangUp).setOnClickListener {
            hangup(it)
        }
        requireView().findViewById<LinearLayout>(R.id.linkOne2OneSpeakerSwitch).setOnClickListener {
            toggleSpeaker(it)
        }
        requireView().findViewById<ImageView>(R.id.toFloating).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            // Hands the current speaker and mute selection to enterFloating, then opens the chat
            // with the other user and finishes the activity. When that id is null the call still
            // goes floating but this screen stays open.
            GlobalScope.launch(Dispatchers.Main) {
                LinkAlertManager.enterFloating(isSpeakerSelected(), isMuteSelected())
                val tid = LinkAlertManager.linkModel?.taUser?.id
                if (null != tid) {
                    IMMessageListActivity.ActivityLauncher(requireActivity(), tid, "")
                        .start()
                    requireActivity().finish()
                }
            }.bindLifecycle(it)
        }
        LinkAlertManager.linkModel?.let { LinkOne2OneModel ->
            LinkOne2OneModel.netUnstable?.observe(viewLifecycleOwner) {
                if (null != it) {
                    requireView().findViewById<TextView>(R.id.linkOne2OneNetStabilityTips).visibility =
                        if (it) View.VISIBLE else View.INVISIBLE
                }
            }

        }
        LinkAlertManager.linkModel?.linkTime?.observe(viewLifecycleOwner) {
            setTime(it)
        }

        // Fetches the marquee text that setTime later shows in the barrage once the call time
        // starts.
        viewModel.reqCopyWriteContent()

        requireView().findViewById<LinearLayout>(R.id.linkGold).setOnClickListener {
            if(ViewClickUtils.isFastClick(it)) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // Both callbacks refresh the wallet, so the balance is re-read however the charge
                // dialog ends.
                UserChargeDialog(
                    requireActivity(),
                    "4",
                    {
                        updateWallet()
                    },
                    {
                        updateWallet()
                    }
                ).show()
            }.bindLifecycle(it)
        }

        LinkAlertManager.linkModel?.walletRefresh?.observe(viewLifecycleOwner) {
            updateWallet()
        }


    }

    /**
     * The button's selected flag is itself the mute state: flipping it and passing the new value
     * keeps the UI and linkModel in agreement.
     */
    private fun toggleMute(view2: View) {
        if(ViewClickUtils.isFastClick(view2)) {
            return
        }
        view2.isSelected = !view2.isSelected
        LinkAlertManager.linkModel?.muteAudio(view2.isSelected)
        Logger2.info("mute: ${view2.isSelected}".toLogMessage())
    }

    /**
     * Returns false when the view is gone. isSpeakerSelected below uses requireView and throws in
     * that case instead.
     */
    fun isMuteSelected(): Boolean {
        return view?.findViewById<LinearLayout>(R.id.linkOne2OneMute)?.isSelected ?: false
    }

    fun isSpeakerSelected(): Boolean {
        return requireView().findViewById<LinearLayout>(R.id.linkOne2OneSpeakerSwitch).isSelected
    }

    private fun toggleSpeaker(view2: View) {
        if(ViewClickUtils.isFastClick(view2)) {
            return
        }

        // While the speaker is locked the tap is ignored and both the button state and the audio
        // route stay unchanged.
        if (MeetLiveComponent.isSpeakerLocked()) {
            return
        }
        view2.isSelected = !view2.isSelected
        LinkAlertManager.linkModel?.switchSpeaker(view2.isSelected)
        Logger2.info("speaker: ${view2.isSelected}".toLogMessage())
    }

    private fun hangup(view2: View) {
        if(ViewClickUtils.isFastClick(view2)) {
            return
        }

        // While the call is still ringing (isCalling) it is cancelled. Otherwise it is ended and a
        // finish track is sent, using 0 and an empty channel id when linkModel is missing.
        val canceled = LinkAlertManager.isCalling()
        if (canceled) {

            LinkAlertManager.cancelCall()
        } else {
            LinkAlertManager.endCall()
            val mtaId = LinkAlertManager.linkModel?.taUser?.id ?: 0
            val rtcId = LinkAlertManager.linkModel?.channelId ?: ""
            LinkTracker.track(
                LinkFinishTrack(
                    mtaId, rtcId, 1, if (fromSource == 1) {
                        3
                    } else {
                        2
                    }, "用户主动挂断"
                )
            )

        }

        val context = requireContext()
        // The link is exited only when hosted by LinkOne2OneActivity; under any other host the
        // call ends but the screen stays.
        if (context is LinkOne2OneActivity) {
            context.exitLink()
        }
    }

    /**
     * Called with each linkTime value. Negative values are ignored. The first non-negative value
     * swaps the waiting tips for the timer, reveals the gift entry and bubbles, and hides the time
     * tip.
     */
    @SuppressLint("SetTextI18n")
    private fun setTime(l: Int) {
        if (l < 0) return
        if (requireView().findViewById<TextView>(R.id.linkOne2OneTips).isShown) {
            requireView().findViewById<TextView>(R.id.linkOne2OneTime).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.linkOne2OneTips).visibility =
                View.INVISIBLE
        }
        requireView().findViewById<ImageView>(R.id.ivGiftWallEntry).visibility =
            View.VISIBLE

        if (requireView().findViewById<TextView>(R.id.tvLinkTimeTips).isShown) {
            requireView().findViewById<TextView>(R.id.tvLinkTimeTips).visibility =
                View.GONE
        }
        requireView().findViewById<LinkGiftBubbleView>(R.id.linkGiftBubble).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.linkOne2OneTime).text = formatDuration(l)
        val barrageTv = requireView().findViewById<TextView>(R.id.tvLinkBarrage)
        // The visibility check makes the barrage start only once. post defers the start until
        // after layout so the TextView has a Layout to measure with.
        if (barrageTv.visibility != View.VISIBLE && !viewModel.marqueeContent.isNullOrEmpty()) {
            barrageTv.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLinkBarrage).post {
                loopAnimateBarrage(viewModel.marqueeContent!!.toString())
            }
        }
    }

    /**
     * Sizes the barrage TextView to its full single-run text width and loops the scroll animation.
     * It returns without retrying when the view is gone, the text is blank or layout has not
     * happened.
     */
    private fun loopAnimateBarrage(barrage: String) {
        Logger2.debug("loopAnimateBarrage():barrage = $barrage".toLogMessage())
        if (view == null || isDetached) {
            return
        }
        val barrageReal = view?.findViewById<TextView>(R.id.tvLinkBarrage)?.apply {
            clearAnimation()
        } ?: return
        if (barrage.isBlank()) {
            return
        }
        if (barrageReal.layout == null) {
            return
        }
        // Width is padding plus measured text width. For example, paddings 12 and 12 with text
        // measuring 176.6 give 200.6, and adding .5 before truncation rounds that to 201.
        val barrageWidth = barrageReal.paddingStart +
                barrageReal.layout.run {
                    paint.measureText(barrage)
                } + barrageReal.paddingEnd
        Logger2.debug("loopAnimateBarrage():width = $barrageWidth".toLogMessage())
        view?.findViewById<TextView>(R.id.tvLinkBarrage)?.run {
            layoutParams.width = (barrageWidth + .5f).toInt()
            text = barrage
            startAnimation(
                AnimationUtils.loadAnimation(
                    requireContext(),
                    com.galleza.deep.R.anim.anim_link_barrage_loop
                ).apply {
                    // Each loop of the scroll animation lasts 15000 ms, regardless of text length.
                    duration = 15000
                }
            )
        }

    }

    private fun loadBackground() {
        // The blurred background comes from the other user's portrait as known at view creation.
        // If it is not loaded yet, no background is set and this is not retried.
        LinkAlertManager.linkModel?.taUser?.portrait?.let { portrait ->
            val imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(portrait))
                .setPostprocessor(IterativeBoxBlurPostProcessor(6, 6))
                .build()
            requireView().findViewById<SafetySimpleDraweeView>(R.id.linkOne2OneBg).setImageRequest(imageRequest)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clears shared manager state so a late taInfoListener call cannot touch this destroyed
        // view, and a stale gift message is not replayed to the next observer.
        LinkAlertManager.taInfoListener = null
        LinkAlertManager.receiveGiftMessage.value = null
        subscription?.unsubscribe()
        view?.findViewById<TextView>(R.id.tvLinkBarrage)?.clearAnimation()
    }

    /**
     * Shows a recharge entry with the balance when gold is low. For example, gold 200 shows "200",
     * while 201 or more hides the entry.
     */
    private fun updateWallet() {
        // When the config switch is on, the wallet is not fetched at all and the entry keeps its
        // current visibility.
        if (AppConfigManager.isSwitchOn()) {
            Logger2.info("test audio updateWallet is return because JiaBai")
            return
        }
        Logger2.info("test updateWallet")
        WalletUtils.fetchWalletDetails { walletBean ->
            val gold = walletBean.gold
            if (gold > 200) {
                view?.findViewById<LinearLayout>(R.id.linkGold)?.visibility = View.INVISIBLE
                return@fetchWalletDetails
            }
            view?.findViewById<TextView>(R.id.linkGoldNum)?.text = gold.toString()
            view?.findViewById<LinearLayout>(R.id.linkGold)?.visibility = View.VISIBLE
        }
    }


    /**
     * The keys written here must match those in readArguments, or the defaults take over silently.
     */
    companion object Factory {
        fun newInstance(from: Int, speakerOpen: Boolean, mute: Boolean): LinkOne2OneFragment {
            return LinkOne2OneFragment().apply {
                arguments = Bundle().apply {
                    putInt("from", from)
                    putBoolean("speaker_open", speakerOpen)
                    putBoolean("mute_open", mute)
                }
            }
        }
    }
}
