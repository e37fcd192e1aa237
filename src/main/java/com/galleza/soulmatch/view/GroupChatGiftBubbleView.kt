/*
 * Shows incoming group chat gifts as a vertical stack of bubble rows, one ChannelViewHolder per
 * row, with the row count and display time read from XML attributes. pushGift sends a gift either
 * to the row already showing the same sender and combo code, which only refreshes its count, or to
 * a free row, which binds it and slides it in. When no row fits, the gift waits in giftQueue. Each
 * bound row starts a countdown after its entrance animation and then slides out. When that exit
 * slide ends, the row is marked free and immediately pulls the next waiting gift through
 * nextBubble.
 */
package com.galleza.soulmatch.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import com.galleza.deep.R
import com.galleza.soulmatch.GiftResourceManager
import com.galleza.soulmatch.globalLog
import com.galleza.soulmatch.R.styleable
import com.galleza.soulmatch.bean.GiftType
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.common.util.ViewLifecycleJob
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.util.loadAvatar
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.Logger2

import java.util.ArrayList
import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 群聊礼物气泡
 */
class GroupChatGiftBubbleView : LinearLayout {
    /**
     * One holder per row, in the same top-to-bottom order as the views, so a firstOrNull search
     * prefers the top-most row.
     */
    private val channelHolders: ArrayList<ChannelViewHolder> = ArrayList()
    /**
     * Gifts that found no row. push inserts at the head and poll takes from the head, so the most
     * recently queued gift is shown next.
     */
    private val giftQueue: LinkedList<GroupChatBean> = LinkedList()

    private val channelCount: Int

    /**
     * Multiplied by 1000 in makeExitJob, so the default of 3 gives a 3000 ms countdown before a
     * row slides out.
     */
    private val exitDelaySeconds: Int

    /**
     * Read when the avatar is tapped rather than when it is bound, so it can be set or replaced at
     * any time.
     */
    var avatarAction: ((uid: Int) -> Unit)? = null

    var contentAction: ((groupChatBean: GroupChatBean) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        // 属性下标 0: 频道数量, 1: 气泡停留秒数
        val typedArray = context.obtainStyledAttributes(attrs, styleable.GroupChatGiftBubbleView, defStyleAttr, 0)
        channelCount = typedArray.getInteger(0, 2)
        exitDelaySeconds = typedArray.getInteger(1, 3)
        typedArray.recycle()
        // Each row is followed by an 8dp Space, the last row included, so the default of 2 rows
        // gives four children: row, space, row, space.
        repeat(channelCount) {
            // Passing this as the parent with attachToRoot false yields layout params from the
            // parent without adding the view, so the explicit addView below adds it exactly once.
            val channelView = LayoutInflater
                .from(context)
                .inflate(R.layout.item_group_char_gift_bubble, this, false)
            addView(channelView)
            channelHolders.add(ChannelViewHolder(channelView))
            val spaceView = Space(context)
            val space = 8.dpToPixelsInt()
            addView(spaceView, LayoutParams(0, space))
        }
    }

    /**
     * A free row gets a full bind, with names, picture, click handlers and the entrance animation.
     * A busy row only gets its number replaced and pulsed.
     */
    fun addBubble(content: GroupChatBean, holder: ChannelViewHolder) {
        Logger2.log(globalLog("GroupChatGiftBubbleView: addBubble holderIsFree: ${holder.isFree}"))
        if (holder.isFree) {
            holder.bind(content)
        } else {
            holder.restartBubble(content)
        }
    }

    private fun nextBubble(holder: ChannelViewHolder) {
        Logger2.log(globalLog("GroupChatGiftBubbleView: nextBubble"))
        if (giftQueue.isEmpty()) {
            return
        }
        // poll cannot return null here because the empty case returned above.
        addBubble(giftQueue.poll(), holder)
    }

    fun pushGift(gift: GroupChatBean) {
        val giftContent = gift.typedContent.giftContent
        Logger2.log(globalLog("GroupChatGiftBubbleView: pushGift union: ${gift.senderId()}:${giftContent.comboCode}"))
        // A gift goes to the holder already showing the same sender and combo code, else to the
        // first free holder. A busy match only gets its count refreshed. When no holder fits, the gift
        // waits in the queue.
        (channelHolders.firstOrNull {
            // A gift with a blank combo code builds a key such as "12:". Rows with a blank code
            // keep a null key, and a nonblank code never makes a key ending in ":", so such gifts
            // never merge and always take a free row.
            it.comboKey == "${gift.senderId()}:${giftContent.comboCode}"
        } ?: channelHolders.firstOrNull {
            it.isFree
        })?.let {
            addBubble(gift, it)
            return
        }
        giftQueue.push(gift)
    }

    /**
     * Owns one bubble row and its state. isFree and comboKey drive pushGift's routing, and
     * lifecycleJob and exitAnimator track the pending countdown and the running exit slide.
     */
    inner class ChannelViewHolder(private val channelView: View) {

        private val avatarView: SafetySimpleDraweeView = channelView.findViewById(R.id.bubbleAvatar)
        private val sendNickView: TextView = channelView.findViewById(R.id.bubbleSendNick)
        private val receiveNickView: TextView = channelView.findViewById(R.id.bubbleReceiveNick)
        val giftPicView: SafetySimpleDraweeView = channelView.findViewById(R.id.bubbleGiftPic)
        val comboTextView: TextView = channelView.findViewById(R.id.bubbleComboText)
        val numView: TextView = channelView.findViewById(R.id.bubbleNum)
        /**
         * Pivot at the left edge and 50dp down, so the count pulse in restartBubble grows
         * rightward from that point instead of from the centre.
         */
        val numLayout: LinearLayout = channelView.findViewById<LinearLayout>(R.id.bubbleNumLayout).apply {
            pivotX = 0F
            pivotY = 50.dpToPixelsInt().toFloat()
        }

        /**
         * The pending exit countdown. It is cancelled whenever a new countdown replaces it, so
         * only one is alive per row.
         */
        private var lifecycleJob: Job? = null
        /**
         * Non-null only while the exit slide from unbind is running. restartBubble uses it to
         * decide whether to pull the row back.
         */
        private var exitAnimator: Animator? = null
        private var senderLookupJob: Job? = null
        private var receiverLookupJob: Job? = null

        /**
         * Stays false through the whole exit slide. It becomes true only when that slide finishes,
         * so a row is never rebound while still moving out.
         */
        var isFree = true
        /**
         * Set as senderId:comboCode while showing a gift with a nonblank combo code, and null
         * otherwise.
         */
        var comboKey: String? = null

        init {
            // Rows start hidden but still take space, so the stack height does not change as
            // bubbles come and go.
            channelView.visibility = View.INVISIBLE
        }

        /**
         * Waits exitDelaySeconds on the main thread and then calls unbind. The job is passed to
         * CoroutineViewBinder together with the outer view.
         */
        private fun makeExitJob(): ViewLifecycleJob = CoroutineViewBinder.bindToView(
            MainScope().launch {
                delay(exitDelaySeconds * 1000L)
                unbind()
            },
            this@GroupChatGiftBubbleView
        )

        @SuppressLint("SetTextI18n")
        fun bind(
            gift: GroupChatBean
        ) {
            // Marked busy first, so a pushGift arriving during this bind cannot pick the same row
            // as free.
            isFree = false
            val giftContent = gift.typedContent.giftContent
            comboKey = if (giftContent.comboCode.isBlank()) {
                null
            } else {
                "${gift.senderId()}:${giftContent.comboCode}"
            }
            // Shows the names carried on the gift at once, if they look valid. The repository
            // lookups below may overwrite them later.
            gift.sendUser.takeIf { it.id > 0 && !it.nick.isBlank() }?.let {
                avatarView.loadAvatar(it.portrait, it.gender, true)
                sendNickView.text = it.nick.ellipsize(6)
            }
            // The row may have been bound to an earlier gift. Its lookup is cancelled so its
            // result does not land on this gift's row.
            senderLookupJob?.cancel()
            val senderJob = GlobalScope.launch(Dispatchers.IO) {
                val senderUserCache: UserModelEntity? = try {
                    UserModelRepositoryGlue.getMetaInfo(gift.senderId()).fetch()
                } catch (e: Exception) {
                    null
                }
                // Fetches on IO, then switches to Main to touch views. A failed fetch yields null
                // and leaves the earlier text in place.
                launch(Dispatchers.Main) {
                    senderUserCache?.let {
                        avatarView.loadAvatar(it.portrait, it.gender, true)
                        sendNickView.text = it.nick.ellipsize(6)
                    }
                }
            }
            senderLookupJob = senderJob
            CoroutineViewBinder.bindToView(senderJob, channelView)
            // The receiver is optional here. When it is missing or invalid, receiveNickView keeps
            // whatever text it had before unless the lookup below succeeds.
            gift.receiverUser?.takeIf { it.id > 0 && !it.nick.isBlank() }?.let {
                receiveNickView.text = "送 " + it.nick.ellipsize(6)
            }
            receiverLookupJob?.cancel()
            val receiverJob = GlobalScope.launch(Dispatchers.IO) {
                val receiverUserCache: UserModelEntity? = try {
                    UserModelRepositoryGlue.getMetaInfo(gift.receiverId()).fetch()
                } catch (e: Exception) {
                    null
                }
                launch(Dispatchers.Main) {
                    receiverUserCache?.let {
                        receiveNickView.text = "送 " + it.nick.ellipsize(6)
                    }
                }
            }
            receiverLookupJob = receiverJob
            CoroutineViewBinder.bindToView(receiverJob, channelView)
            val giftPicUrl = GiftResourceManager.getGiftUrlByName(giftContent.resId)
            giftPicView.setImageURI(giftPicUrl)
            // Listeners are replaced on every bind and capture this gift. restartBubble does not
            // rebind them, so after a combo refresh, taps still report the gift that first claimed
            // the row.
            avatarView.setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    avatarAction?.invoke(gift.senderId())
                }
                CoroutineViewBinder.bindToView(job, view)
            }
            channelView.setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    contentAction?.invoke(gift)
                }
                CoroutineViewBinder.bindToView(job, view)
            }
            val showCombo = giftContent.type == GiftType.COMBO.value
            comboTextView.visibility = if (showCombo) View.VISIBLE else View.GONE
            // For example, a combo gift with seq 5 and giftNum 1 shows "5". The same gift with seq
            // 0 shows "1". A non-combo gift with giftNum 10 shows "10".
            numView.text = (if (showCombo && giftContent.seq != 0) giftContent.seq else giftContent.giftNum).toString()
            channelView.visibility = View.VISIBLE
            channelView.startAnimation(
                AnimationUtils.loadAnimation(context, R.anim.anim_bubble_in).apply {
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) = Unit
                        // The countdown starts only once the entrance finishes, so the display
                        // time is counted after the bubble is fully in.
                        override fun onAnimationEnd(animation: Animation?) {
                            lifecycleJob?.cancel()
                            lifecycleJob = makeExitJob()
                        }

                        override fun onAnimationStart(animation: Animation?) = Unit
                    })
                }
            )
        }

        /**
         * Called for a busy row whose sender and combo code match. It cancels the countdown, pulls
         * the row back if it is sliding out, pulses the new count and starts a fresh countdown.
         */
        fun restartBubble(
            gift: GroupChatBean
        ) {
            lifecycleJob?.cancel()
            // When the row is mid-exit, it is brought back to position 0 instead of being left to
            // finish sliding out and free itself.
            if (exitAnimator != null) {
                animateReExit()
            }
            numView.clearAnimation()
            numView.text = gift.typedContent.giftContent.let { (if (it.type == GiftType.COMBO.value && it.seq != 0) it.seq else it.giftNum).toString() }
            val set = AnimatorSet()
            // The scale steps through 1.6, 0.8, 1.2 and 1.0 over 900 ms, while the alpha fades in
            // over the first 300 ms.
            val animator = ObjectAnimator.ofFloat(numLayout, View.SCALE_X, 1.6F, 0.8F, 1.2F, 1.0F).apply {
                interpolator = DecelerateInterpolator()
                duration = 900L
            }
            val animator2 = ObjectAnimator.ofFloat(numLayout, View.SCALE_Y, 1.6F, 0.8F, 1.2F, 1.0F).apply {
                interpolator = DecelerateInterpolator()
                duration = 900L
            }
            val animator4 = ObjectAnimator.ofFloat(numLayout, View.ALPHA, 0.0F, 1.0F).apply {
                interpolator = DecelerateInterpolator()
                duration = 300L
            }
            // Holds alpha at 1 for 600 ms starting when the 900 ms scale ends, which keeps the
            // AnimatorSet running for 1500 ms in total.
            val animator6 = ObjectAnimator.ofFloat(numLayout, View.ALPHA, 1.0F, 1.0F).apply {
                interpolator = DecelerateInterpolator()
                duration = 600L
            }
            set.play(animator).with(animator2).with(animator4)
            set.play(animator6).after(animator)
            set.start()
            // The new countdown starts right away, alongside the pulse rather than after it.
            lifecycleJob = makeExitJob()
        }

        /**
         * Slides the row from wherever the exit slide left it back to 0 over 350 ms.
         */
        fun animateReExit() {
            Logger2.log(globalLog("GroupChatGiftBubbleView doReExitAnim translationX: ${channelView.translationX}"))
            // Cancelling sets the listener's cancelled flag in unbind, so the end callback that
            // Android also sends on cancel does not hide and free the row.
            exitAnimator?.cancel()
            exitAnimator = null
            ObjectAnimator.ofFloat(channelView, "translationX", channelView.translationX, 0F).apply {
                duration = 350L
            }.start()
        }

        /**
         * Slides the row left by its own width over 700 ms. For example, a 300 px wide row ends at
         * -300.
         */
        private fun unbind() = with(channelView) {
            Logger2.log(globalLog("GroupChatGiftBubbleView unbind"))
            ObjectAnimator.ofFloat(channelView, "translationX", 0f, -width.toFloat()).apply {
                addListener(object : Animator.AnimatorListener {
                    // Set by onAnimationCancel, so an exit slide interrupted by animateReExit
                    // skips the reset in onAnimationEnd.
                    var cancelled = false
                    override fun onAnimationRepeat(animation: Animator?) = Unit

                    override fun onAnimationEnd(animation: Animator?) {
                        if (cancelled) {
                            return
                        }
                        channelView.visibility = View.INVISIBLE
                        channelView.translationX = 0f
                        exitAnimator = null
                        comboKey = null
                        // isFree must become true before nextBubble, because addBubble checks it
                        // to choose bind over restartBubble. comboKey is cleared first so this row
                        // can no longer match an incoming combo.
                        isFree = true
                        nextBubble(this@ChannelViewHolder)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        cancelled = true
                    }

                    override fun onAnimationStart(animation: Animator?) = Unit
                })
                duration = 700L
                start()
            }.also {
                exitAnimator = it
            }
        }

    }

}
