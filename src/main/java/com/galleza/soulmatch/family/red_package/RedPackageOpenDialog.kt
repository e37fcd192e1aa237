/*
 * Shows a group-chat red packet in a bottom dialog, either as a sealed card with an open button or
 * as a detail page listing every draw. setupContent inflates the layout, starts decoding the SVGA
 * for the open button and wires close and back. It then either builds the sealed card and scales
 * it in, or fetches the detail and slides that page in. Tapping open loops the SVGA while
 * openRedPack runs; on success reqDetail binds the detail, passes its content to openCallback and
 * plays the lid animation. The opening, openSucceeded and openFinished flags are shared between
 * the request handlers and the SVGA callback, which keeps looping until openFinished is set.
 */
package com.galleza.soulmatch.family.red_package

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R as DeepR
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.bean.GroupChatRedPackContent
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.galleza.soulmatch.view.BottomBaseDialog
import com.galleza.soulmatch.user.charge.UserChargeActivity
import com.opensource.svgaplayer.SVGAParser
import app.chatgroup.api.ApiChatGroupOpenRedPackParam
import app.chatgroup.api.ApiChatGroupRedPackInfoBean
import app.chatgroup.api.ChatGroupApi
import app.chatgroup.api.ChatGroupDrawItem as RedPackDrawInfo
import com.galleza.common.util.CoroutineViewBinder
import com.cynorex.network.ApiErrorType
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.ResourceUtil as ResourceUtils
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ScreenUtil
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager
import com.gyf.immersionbar.ImmersionBar
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.utils.SVGARange
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.android.synthetic.main.dialog_red_package_open.view.*
import kotlinx.android.synthetic.main.item_red_package_draw.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Only the companion builds instances. packetType and bean.msgId identify the packet in both API
 * calls, and showOpenLayout picks the first screen. openCallback receives the redPackContent of
 * each detail fetched.
 */
class RedPackageOpenDialog private constructor(
    activity: FragmentActivity,
    private val packetType: Int,
    private val bean: GroupChatBean,
    private val showOpenLayout: Boolean,
    private val openCallback: (GroupChatRedPackContent) -> Unit
) : BottomBaseDialog(activity) {

    companion object {
        /**
         * Passes showOpenLayout false, so setupContent skips the sealed card and goes straight to
         * fetching the detail page.
         */
        fun showUnopened(
            activity: FragmentActivity,
            packetType: Int,
            bean: GroupChatBean,
            openCallback: (GroupChatRedPackContent) -> Unit
        ) {
            RedPackageOpenDialog(activity, packetType, bean, false, openCallback).show()
        }

        /**
         * Passes showOpenLayout true, so setupContent builds the sealed card from the message bean
         * and scales it in.
         */
        fun showOpened(
            activity: FragmentActivity,
            packetType: Int,
            bean: GroupChatBean,
            openCallback: (GroupChatRedPackContent) -> Unit
        ) {
            RedPackageOpenDialog(activity, packetType, bean, true, openCallback).show()
        }
    }

    /**
     * Used only by playOpenSvga, which decodes the button animation once per dialog.
     */
    private val svgaParser = SVGAParser(activity)

    /**
     * Supplies the avatars and the nick, and is compared with the current user id in initOpen.
     */
    private val sender = bean.sendUser
    /**
     * Stops a second open() while one is in flight. It is set in open() and cleared by open()'s
     * error handlers and by reqDetail's networkErrorHandle.
     */
    private var opening = false
    /**
     * Read in onRepeat: the open button is hidden after the loop stops only when this is true.
     */
    private var openSucceeded = false
    /**
     * While false, the open SVGA keeps looping; each onRepeat checks it.
     */
    private var openFinished = false
    /**
     * Called when the detail page is shown, switching the status bar to light text.
     */
    private fun initStatusBar() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(false)
            init()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindDetail(detail: ApiChatGroupRedPackInfoBean) {

        val parent = this@RedPackageOpenDialog.parent

        val redPackageContent = detail.redPackContent ?: GroupChatRedPackContent()

        // Opens the charge screen. isFastClick drops rapid repeat taps, and the job is bound to
        // the view through CoroutineViewBinder; the same pattern is used for every click listener
        // here.
        parent.redPackageAccount.setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {

                UserChargeActivity.Builder(parent.context).start()
            }
            CoroutineViewBinder.bind(job, view)
        }
        // Shown as a plain number; the check at the end of this method hides it when the packet
        // has not been got.
        parent.redPackageGold.text = "${redPackageContent.earnGolds}"
        parent.redPackageAvatar.loadAvatar(sender.portrait, sender.gender)

        parent.redPackageTitle.text = redPackageContent.title
        parent.redPackageContent.text = redPackageContent.content
        parent.redPackageInfo.text = detail.recDesc

        //红包提示
        detail.extraComment?.takeIf { it.isNotEmpty() }?.let {
            parent.redPackageTip.text = detail.extraComment?.get(0)
            parent.redPackageTip.visibility = View.VISIBLE
        }

        //领取详情
        parent.redPackageRecord.layoutManager = LinearLayoutManager(parent.context)
        // The adapter reads detail.drawList directly. getItemCount returns 0 when the list is
        // null, so the !! in onBindViewHolder is reached only when a list exists.
        parent.redPackageRecord.adapter = object :
            RecyclerView.Adapter<RedPackageItemHolder>() {
            override fun onCreateViewHolder(
                viewGroup: ViewGroup,
                viewType: Int
            ): RedPackageItemHolder {
                // Inflated with attachToRoot false; the RecyclerView attaches the row itself.
                return RedPackageItemHolder(
                    LayoutInflater.from(parent.context).inflate(
                        DeepR.layout.item_red_package_draw,
                        parent.redPackageDetailLayout,
                        false
                    )
                )
            }

            override fun onBindViewHolder(holder: RedPackageItemHolder, position: Int) {
                holder.bind(detail.drawList!![position])
            }

            override fun getItemCount(): Int {
                return detail.drawList?.size ?: 0
            }
        }
        // When hasGet() is false, the gold amount, its unit, the arrow and the charge entry are
        // all hidden.
        if (!redPackageContent.hasGet()) {
            /**
             * 未领取时隐藏金币数
             */
            parent.redPackageArrow.visibility = View.GONE
            parent.redPackageGold.visibility = View.GONE
            parent.redPackageGoldUnit.visibility = View.GONE
            parent.redPackageAccount.visibility = View.GONE
        }
    }

    /**
     * Builds the sealed card from the local message bean, not from a server response, and picks
     * one of three states: already got, expired or empty, or openable.
     */
    private fun initOpen() {
        val parent = this@RedPackageOpenDialog.parent

        // Launches open() on the main thread.
        parent.redPackageOpenOpen.setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                open()
            }
            CoroutineViewBinder.bind(job, view)
        }
        parent.redPackageOpenAvatar.loadAvatar(sender.portrait, sender.gender)
        // Fetches the detail and slides it in from the side, without the lid animation.
        parent.redPackageOpenDetail.setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                reqDetail(::showDetailWithTrans)
            }
            CoroutineViewBinder.bind(job, view)
        }
        // The sender's nick is cut with ellipsize(8) before it goes into the formatted title.
        parent.redPackageOpenInfo.text = ResourceUtils.formatString(
            DeepR.string.family_red_package_open_title,
            sender.nick.ellipsize(8)
        )
        val redPack = bean.typedContent.redPackContent ?: GroupChatRedPackContent()

        // hasGet is checked first, so a packet already got shows its gold even if it is also past
        // due or empty.
        if (redPack.hasGet()) {//打开过
            parent.redPackageOpenContent.visibility = View.INVISIBLE
            val earnGoldsStr = redPack.earnGolds.toString()

            val earnGoldsSB = SpannableStringBuilder()

            // Only the number is 60 dp (dip flag true) and bold; "金币" is appended after it with no
            // spans. For example, earnGolds 25 shows a large bold "25" followed by normal-size
            // "金币".
            earnGoldsSB.append(earnGoldsStr, AbsoluteSizeSpan(60, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            earnGoldsSB.setSpan(StyleSpan(Typeface.BOLD), 0, earnGoldsStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            earnGoldsSB.append("金币")
            parent.redPackageOpenGold.visibility = View.VISIBLE
            parent.redPackageOpenGold.text = earnGoldsSB
        } else if (redPack.isPastDue() || redPack.isEmpty()) {//已过期或为空
            val redPackageOpenInfoContent = parent.redPackageOpenInfoContent
            redPackageOpenInfoContent.visibility = View.VISIBLE
            redPackageOpenInfoContent.text = redPack.statusContent
            parent.redPackageOpenContent.visibility = View.INVISIBLE
        }else{//未打开
            // The packet content is cut with ellipsize(9), and the open button is made visible.
            parent.redPackageOpenContent.text = redPack.content.ellipsize(9)
            parent.redPackageOpenOpen.visibility = View.VISIBLE
        }
        // The detail link appears when the packet is got, cannot be got, or was sent by the
        // current user, so a sender can view the list before opening. Only the got case also hides
        // the open button.
        if(redPack.hasGet() || !redPack.canGet() || sender.id==UserManager.ins().currentUserId()){
            parent.redPackageOpenDetail.visibility = View.VISIBLE
            parent.redPackageOpenArrow.visibility = View.VISIBLE
            if(redPack.hasGet() ) {
                parent.redPackageOpenOpen.visibility = View.INVISIBLE
            }
        } else {
            parent.redPackageOpenDetail.visibility = View.INVISIBLE
            parent.redPackageOpenArrow.visibility = View.INVISIBLE
        }
    }

    /**
     * Decodes the button animation from assets. On success it shows the one-frame range from frame
     * 0, leaving a still frame until open() starts the full animation.
     */
    private fun playOpenSvga() {
        svgaParser.decodeFromAssets(
            "svga/message_system_reward_open.svga",
            object : SVGAParser.ParseCompletion {
                override fun onError() {
                    Logger2.info("RedPackageOpenDialog  parse message_system_reward_open.svga error!")
                }

                // Arrives asynchronously after decoding, and the view is reached through a safe
                // call.
                override fun onComplete(videoItem: SVGAVideoEntity) {//SVGA的视频实体
                    Logger2.info("RedPackageOpenDialog parse message_system_reward_open.svga done!")
                    val parent = this@RedPackageOpenDialog.parent
                    parent.redPackageOpenOpen?.apply {
                        setVideoItem(videoItem)
                        startAnimation(SVGARange(0, 1))
                    }
                }
            })
    }

    /**
     * Close and back both dismiss the dialog through the same debounced click pattern.
     */
    private fun initWidget() {
        val parent = this@RedPackageOpenDialog.parent
        parent.close.setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {

                dismiss()
            }
            CoroutineViewBinder.bind(job, view)
        }
        parent.back.setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {

                dismiss()
            }
            CoroutineViewBinder.bind(job, view)
        }
    }

    override fun setupContent(parent: FrameLayout) {
        // The layout must be inflated before anything reads parent, including the
        // asynchronous SVGA callback.
        View.inflate(context, DeepR.layout.dialog_red_package_open, parent)
        playOpenSvga()
        initWidget()
        // The sealed card path needs no request; the detail path waits for reqDetail before
        // anything slides in.
        if (showOpenLayout) {
            initOpen()
            showOpenWithAnim()
        } else {
            reqDetail(::showDetailWithTrans)
        }
    }

    /**
     * Starts the SVGA and the open request together, so the animation runs while the request is in
     * flight.
     */
    private fun open() {
        if (opening) return
        opening = true
        // Reset so that onRepeat keeps looping until a handler marks the attempt finished.
        openFinished = false
        val parent = this@RedPackageOpenDialog.parent

        val ps = parent.redPackageOpenOpen
        // Plays without a range, and onRepeat below runs at each loop end.
        ps.startAnimation()
        ps.setCallback(object : SVGACallback {
            override fun onRepeat() {
                // Once finished, the animation pauses and steps back to frame 0 without playing
                // on. The button is hidden only on success, so after a failure the user can tap
                // again.
                if (openFinished) {
                    parent.redPackageOpenOpen.pauseAnimation()
                    parent.redPackageOpenOpen.stepToFrame(0,false)
                    if(openSucceeded) {
                        parent.redPackageOpenOpen.visibility = View.INVISIBLE
                    }
                }
            }

            override fun onStep(p0: Int, p1: Double) {
            }

            override fun onFinished() {
            }

            override fun onPause() {
            }
        })
        // On success this fetches the detail and plays the lid animation. A business error shows
        // the server message, or a default text when it is blank. The success branch does not
        // touch the flags itself; the only other place that sets them is reqDetail's
        // networkErrorHandle.
        reqSupervisorScopeDefaults(
            ChatGroupApi::class.java,
            reqBlock = {
                openRedPack(ApiChatGroupOpenRedPackParam(packetType, bean.msgId))
            },
            bizsHandle = {
                reqDetail(::showDetailWithOpenAnim)
            },
            bizsErrorHandle = {
                val message = it.message
                ToastUtils.show(if (message.isNullOrBlank()) "红包开启失败" else message)
                openSucceeded = false
                openFinished = true
                opening = false
            },
            errorType = ApiErrorType::class.java,
            exceptionHandler = {
                openSucceeded = false
                openFinished = true
                opening = false
            }
        )
    }


    /**
     * Fetches the packet info with the same parameter as the open request. On success with
     * non-null data it binds the page, reports the content, then runs onSuccess, in that order, so
     * the animation always shows bound views. Null data does nothing.
     */
    private fun reqDetail(onSuccess: () -> Unit) {
        Logger2.info(formatLog("red package reqDetail"))
        reqSupervisorScopeDefaults(
            ChatGroupApi::class.java,
            reqBlock = {
                getRedPackInfo(ApiChatGroupOpenRedPackParam(packetType, bean.msgId))
            },
            bizsHandle = {
                it.data?.let {
                    bindDetail(it)
                    // openCallback runs only when the response carries a redPackContent.
                    it.redPackContent?.let(openCallback)
                    onSuccess()
                }
            },
            bizsErrorHandle = {
                val message = it.message
                ToastUtils.show(if (message.isNullOrBlank()) "红包开启失败" else message)
            },
            networkErrorHandle = {
                it ?: ToastUtils.show(ResourceUtils.getString(DeepR.string.net_tips))
                openSucceeded = it?.code == 0

                openFinished = true
                opening = false
            },
            errorType = ApiErrorType::class.java
        )
    }

    /**
     * Hides close, slides the lid's top and bottom apart, then fades in the detail page under
     * them.
     */
    private fun showDetailWithOpenAnim() {
        Logger2.info(formatLog("red package showDetailWithOpenAnim"))
        initStatusBar()
        val parent = this@RedPackageOpenDialog.parent

        parent.close.visibility = View.INVISIBLE
        MainScope().launch {
            //动画
            //开盖动画
            val set = AnimationUtils.loadAnimation(parent.context, DeepR.anim.anim_red_package_top_bottom) as AnimationSet
            // The top moves up by its own window y. For example, a view at y 400 moves 400 px up,
            // bringing its top edge to the window top.
            val pos = IntArray(2)
            parent.redPackageOpenTop.getLocationInWindow(pos)
            val animation = TranslateAnimation(
                0f,
                0f,
                0f,
                -pos[1].toFloat()
            )
            animation.duration = 250
            set.addAnimation(animation)
            // Only the top animation has a listener; its end hides the whole sealed layout.
            set.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    parent.redPackageOpenLayout.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(p0: Animation?) {
                }

            })
            parent.redPackageOpenTop.startAnimation(set)
            val set1 = AnimationUtils.loadAnimation(parent.context, DeepR.anim.anim_red_package_top_bottom) as AnimationSet
            val pos1 = IntArray(2)
            parent.redPackageOpenBottom.getLocationInWindow(pos1)
            // The bottom moves down by parent height minus its y and height. For example, parent
            // height 2000, y 1500 and height 300 give 200 px, so its bottom edge reaches the
            // parent's bottom.
            val animation1 = TranslateAnimation(
                0f,
                0f,
                0f,
                parent.height - pos1[1].toFloat() - parent.redPackageOpenBottom.height
            )
            animation1.duration = 250
            set1.addAnimation(animation1)
            parent.redPackageOpenBottom.startAnimation(set1)

            // 150 ms is shorter than the 250 ms lid translation, so the detail page appears while
            // the lid is still moving.
            delay(150)

            parent.redPackageDetailLayout.visibility = View.VISIBLE

            parent.redPackageDetailLayout.startAnimation(
                AlphaAnimation(0.3f, 1f).apply {
                    duration = 100
                }
            )

            parent.redPackageInfoLayout.startAnimation(
                AnimationUtils.loadAnimation(
                    parent.context,
                    DeepR.anim.anim_red_package_info
                )
            )
        }

    }

    /**
     * Slides the detail page in from one screen width to the right over 300 ms. The sealed layout
     * is hidden at once, without waiting for the slide to end.
     */
    private fun showDetailWithTrans() {
        Logger2.info(formatLog("red package showDetailWithTrans"))
        initStatusBar()
        val parent = this@RedPackageOpenDialog.parent
        parent.redPackageDetailLayout.visibility = View.VISIBLE

        parent.redPackageDetailLayout.startAnimation(TranslateAnimation(ScreenUtil.getScreenWidth(parent.context).toFloat(), 0f, 0f, 0f).apply {
            duration = 300
        })
        parent.redPackageOpenLayout.visibility = View.INVISIBLE

    }

    /**
     * Shows the backdrop and the sealed card, then scales the card in with the center_scale
     * animation.
     */
    private fun showOpenWithAnim() {
        Logger2.info(formatLog("red package showOpenWithAnim"))
        val parent = this@RedPackageOpenDialog.parent
        parent.redPackageOpenBg.visibility = View.VISIBLE
        parent.redPackageOpenLayout.visibility = View.VISIBLE
        parent.redPackageOpenLayout.startAnimation(
            AnimationUtils.loadAnimation(
                parent.context,
                DeepR.anim.center_scale
            )
        )
    }

    /**
     * Makes no changes to the dialog window here.
     */
    override fun configureWindow(dialog: Dialog) {
    }

    override fun isTransparentBar(): Boolean
        = true

    /**
     * Show and hide both use no_anim; the visible motion comes from the animations this class
     * starts on its own views.
     */
    override fun createHideAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, DeepR.anim.no_anim)
    }

    override fun createShowAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, DeepR.anim.no_anim)
    }

    /**
     * Caches the row's views once, so bind only sets their content.
     */
    class RedPackageItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar = itemView.redPackageItemAvatar
        val name = itemView.redPackageItemName
        val time = itemView.redPackageItemTime

        val gold = itemView.redPackageItemGold
        val best = itemView.redPackageItemBest
        val bestImg = itemView.redPackageItemBestImg
        fun bind(drawInfo: RedPackDrawInfo) {
            val user = drawInfo.user
            avatar.loadAvatar(user.portrait, user.gender)
            name.text = user.nick.ellipsize()
            time.text = drawInfo.time
            val builder = SpannableStringBuilder()
            builder.append(drawInfo.gold.toString())
            builder.append(" ")
            // The number keeps the default size and "金币" is 18 dp after a space. For example, gold
            // 12 shows as "12 金币".
            builder.append("金币", AbsoluteSizeSpan(18, true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            gold.text = builder
            // A recycled row is cleared of the best markers when its draw is not the best.
            val bestVisibility = if (drawInfo.isBest) View.VISIBLE else View.GONE
            best.visibility = bestVisibility
            bestImg.visibility = bestVisibility
        }
    }

    override fun shouldUseOverlayWindow(): Boolean {
        return false
    }

    /**
     * Touches outside the content do not dismiss; the close and back views call dismiss.
     */
    override fun isTouchOutsideDismissible(): Boolean {
        return false
    }

}
