/*
 * Base RecyclerView holder for chat message rows, filling the parts every row shares: the
 * timestamp header, a tips line, the failure/status icon and the click handlers, while subclasses
 * fill the content frame through buildContent. A static SparseArray maps each message type value
 * to a concrete holder class, using the positive value for outgoing rows and the negated value for
 * incoming rows. The click handlers and the clickable tips spans call callbacks from an actions
 * SparseArray under fixed integer keys (1, 2, 4, 16, 32, 64, 128, 256, 512). The tips text is
 * built on a background coroutine and applied on the main thread. Every job is tied to the row
 * view through CoroutineViewBinder, and lifeOwner is reset at the start of each bind.
 */
package com.galleza.soulmatch.view_holder

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galleza.deep.R
import com.galleza.soulmatch.RouterComponent
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.bean.MessageStatus
import com.galleza.soulmatch.bean.MessageType
import com.galleza.soulmatch.util.analyzeHighlights
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.util.loadImageSpan
import com.quavatro.ingkee.base.utils.ProguardKeep
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.DateFormatter
import com.galleza.common.util.LifeOwner
import app.core.common.message.MessageActionEntry
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ViewClickUtils

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Kept by ProguardKeep; the holder classes are stored as Class objects in the table below.
 */
abstract class IMMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
		ProguardKeep {

	companion object {
		/**
		 * Key is the signed type value (outgoing positive, incoming negated); each entry holds
		 * that same key and the holder class that renders it.
		 */
		private val Config: SparseArray<MessageActionEntry>

		init {
			Config = SparseArray<MessageActionEntry>().apply {
				put(MessageType.TEXT.value, MessageActionEntry(MessageType.TEXT.value, IMOutgoingTextMessageViewHolder::class.java))
				put(-MessageType.TEXT.value, MessageActionEntry(-MessageType.TEXT.value, IMIncomingTextMessageViewHolder::class.java))

				put(MessageType.IMAGE.value, MessageActionEntry(MessageType.IMAGE.value, IMOutgoingImageMessageViewHolder::class.java))
				put(-MessageType.IMAGE.value, MessageActionEntry(-MessageType.IMAGE.value, IMIncomingImageMessageViewHolder::class.java))

				put(MessageType.VOICE.value, MessageActionEntry(MessageType.VOICE.value, IMOutgoingVoiceMessageViewHolder::class.java))
				put(-MessageType.VOICE.value, MessageActionEntry(-MessageType.VOICE.value, IMIncomingVoiceMessageViewHolder::class.java))

				// 礼物
				put(MessageType.GIFT.value, MessageActionEntry(MessageType.GIFT.value, IMOutgoingGiftMessageViewHolder::class.java))
				put(-MessageType.GIFT.value, MessageActionEntry(-MessageType.GIFT.value, IMIncomingGiftMessageViewHolder::class.java))

				// 链接消息
				put(MessageType.LINK.value, MessageActionEntry(MessageType.LINK.value, IMOutgoingTextMessageViewHolder::class.java))
				put(-MessageType.LINK.value, MessageActionEntry(-MessageType.LINK.value, IMIncomingTextMessageViewHolder::class.java))

				// 红包消息
				put(MessageType.RED_PACKET.value, MessageActionEntry(MessageType.RED_PACKET.value, IMOutgoingRedPacketMessageViewHolder::class.java))
				put(-MessageType.RED_PACKET.value, MessageActionEntry(-MessageType.RED_PACKET.value, IMIncomingRedPacketMessageViewHolder::class.java))

				// Tips消息
				put(MessageType.TIPS.value, MessageActionEntry(MessageType.TIPS.value, IMOutgoingTipsMessageViewHolder::class.java))
				put(-MessageType.TIPS.value, MessageActionEntry(-MessageType.TIPS.value, IMInComingTipsMessageViewHolder::class.java))

				// 远程视频链接消息
				put(MessageType.VIDEO_LINK.value, MessageActionEntry(MessageType.VIDEO_LINK.value, IMOutgoingTextMessageViewHolder::class.java))
				put(-MessageType.VIDEO_LINK.value, MessageActionEntry(-MessageType.VIDEO_LINK.value, IMIncomingTextMessageViewHolder::class.java))

				// 挑逗礼物
				put(MessageType.TEASE_GIFT.value, MessageActionEntry(MessageType.TEASE_GIFT.value, IMOutgoingTeaseGiftMessageViewHolder::class.java))
				put(-MessageType.TEASE_GIFT.value, MessageActionEntry(-MessageType.TEASE_GIFT.value, IMIncomingTeaseGiftMessageViewHolder::class.java))
				// 幸运礼物
				put(MessageType.LUCK_GIFT.value, MessageActionEntry(MessageType.LUCK_GIFT.value, IMOutgoingLuckGiftMessageViewHolder::class.java))
				put(-MessageType.LUCK_GIFT.value, MessageActionEntry(-MessageType.LUCK_GIFT.value, IMIncomingLuckGiftMessageViewHolder::class.java))
				//安卓消息通知
				put(-MessageType.PUSH_JUMP.value, MessageActionEntry(MessageType.PUSH_JUMP.value, IMInComingPushJumpViewHolder::class.java))
				//安卓图片消息通知
				put(-MessageType.PUSH_JUMP_PIC.value, MessageActionEntry(MessageType.PUSH_JUMP_PIC.value, IMInComingPushJumpPicViewHolder::class.java))
				//安卓招呼的
				put(-MessageType.LIGHT_GREET.value, MessageActionEntry(MessageType.LIGHT_GREET.value, IMInComingLightGreetViewHolder::class.java))
				//安卓表情
				put(MessageType.EMOTION.value, MessageActionEntry(MessageType.EMOTION.value, IMOutgoingEmotionMessageViewHolder::class.java))
				put(-MessageType.EMOTION.value, MessageActionEntry(-MessageType.EMOTION.value, IMIncomingEmotionMessageViewHolder::class.java))
				// Lucky ball voice messages reuse the plain voice holders.
				put(MessageType.LUCKY_BALL_VOICE.value, MessageActionEntry(MessageType.LUCKY_BALL_VOICE.value, IMOutgoingVoiceMessageViewHolder::class.java))
				put(-MessageType.LUCKY_BALL_VOICE.value, MessageActionEntry(-MessageType.LUCKY_BALL_VOICE.value, IMIncomingVoiceMessageViewHolder::class.java))
			}
		}

		/**
		 * Returns the shared table itself, so any change a caller makes affects every later
		 * lookup.
		 */
		fun getConfig(): SparseArray<MessageActionEntry> {
			return Config
		}
	}

	/**
	 *  viewHolder占位,不支持的类型
	 */
	var supportType = true

	/**
	 * Formats the header timestamp in bindMessage.
	 */
	private val formatter = DateFormatter.DEFAULT

	/**
	 * Reset at the start of every bindMessage so state from the previous message bound to this
	 * recycled view is dropped.
	 */
	internal val lifeOwner = LifeOwner(itemView)

	/**
	 * Each of these views is looked up with findViewById on every access; a layout lacking the id
	 * fails at access because the property type is non-null.
	 */
	val avatar: SafetySimpleDraweeView
		get() = itemView.findViewById(R.id.message_item_avatar)

	val date: TextView
		get() = itemView.findViewById(R.id.message_item_date)

	val dateSpace: View
		get() = itemView.findViewById(R.id.messageItemSpace)

	val context: Context
		get() = itemView.context

	val content: FrameLayout
		get() = itemView.findViewById(R.id.message_item_content)

	val status: ImageView
		get() = itemView.findViewById(R.id.message_item_status)

	val error: TextView
		get() = itemView.findViewById(R.id.message_item_error)

	/**
	 * Subclasses put their type-specific views into the shared content frame.
	 */
	abstract fun buildContent(content: FrameLayout)

	/**
	 * Binds the shared row parts for one message and returns this for chaining; every callback key
	 * used below must exist in actions, because invoking a missing entry fails.
	 */
	open fun bindMessage(message: MessageBean, actions: SparseArray<(MessageBean) -> Unit>): IMMessageViewHolder {
		// 取消绑定
		lifeOwner.reset()

		// 时间戳
		if (message.headerFlag) {
			date.visibility = View.VISIBLE
			dateSpace.visibility = View.VISIBLE
			val time = message.createTime
			// Picks the unit by digit count: 1700000000 has 10 digits and is taken as seconds
			// (times 1000), while a 13-digit value is used as milliseconds directly.
			if (time.toString().length > 10) {
				date.text = formatter.format(Date(time))
			} else {
				date.text = formatter.format(Date(time * 1000L))
			}
		} else {
			date.visibility = View.GONE
			dateSpace.visibility = View.GONE
			// Cleared as well as hidden so a recycled row never keeps an earlier header.
			date.text = ""
		}

		// Tips show only for supported types with non-blank tips text.
		if (message.content_2.tips.isNotBlank() && supportType) {
			error.visibility = View.VISIBLE
			// buildSpannable may load an image and can wait up to 300 ms, so it runs on Default;
			// only the TextView update switches to Main, and both jobs are bound to itemView.
			val job = GlobalScope.launch(Dispatchers.Default) {
				val text = buildSpannable(message, actions)
				CoroutineViewBinder.bind(
					launch(Dispatchers.Main) {
						error.text = text
						// LinkMovementMethod is needed for ClickableSpan taps to register;
						// highlightColor 0 removes the pressed-link background.
						error.movementMethod = LinkMovementMethod.getInstance()
						error.highlightColor = 0
					}, itemView)
			}
			CoroutineViewBinder.bind(job, itemView)
		} else {
			error.visibility = View.GONE
			error.text = ""
		}
		// Precedence is (A && B) || !supportType, so the icon shows only for supported messages
		// that are LOCAL_FAIL or have deleteFlag 5.
		if (message.messageStatus != MessageStatus.LOCAL_FAIL.ordinal && message.deleteFlag != 5 || !supportType) {
			status.visibility = View.GONE
		} else {
			status.visibility = View.VISIBLE
		}
		// Avatar tap calls key 1, ignoring rapid repeat taps.
		avatar.setOnClickListener { v ->
			if (ViewClickUtils.isFastClick(v)) {
				return@setOnClickListener // 快速点击, 不重复触发
			}
			val job = GlobalScope.launch(Dispatchers.Main) {
				actions[1].invoke(message)
			}
			CoroutineViewBinder.bind(job, v)
		}
		// Content tap calls key 4, and only for supported types.
		content.setOnClickListener { v ->
			if (ViewClickUtils.isFastClick(v)) return@setOnClickListener

			val job = GlobalScope.launch(Dispatchers.Main) {
				if (supportType) {
					actions[4].invoke(message)
				}
			}
			CoroutineViewBinder.bind(job, v)
		}
		// Long press calls key 16 with no fast-click check; returning true consumes the event so
		// no tap follows.
		content.setOnLongClickListener { v ->
			val job = GlobalScope.launch(Dispatchers.Main) {
				if (supportType) {
					actions[16].invoke(message)
				}
			}
			CoroutineViewBinder.bind(job, v)
			true
		}
		// The status tap, key 2, is wired only when deleteFlag is not 5; in other cases this bind
		// leaves any earlier listener in place.
		if (message.deleteFlag != 5 && supportType) {
			status.setOnClickListener { v ->
				if (ViewClickUtils.isFastClick(v)) {
					return@setOnClickListener // 快速点击, 重复点击
				}

				val job = GlobalScope.launch(Dispatchers.Main) {
					actions[2].invoke(message)
				}
				CoroutineViewBinder.bind(job, v)
			}
		}
		// A new listener is added on every bind and removes itself on the first detach, so each
		// bind's hooks fire for one attach/detach cycle.
		itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
			override fun onViewAttachedToWindow(v: View) {
				onViewAttached(message)
			}

			override fun onViewDetachedFromWindow(v: View) {
				itemView.removeOnAttachStateChangeListener(this)
				onViewDetached(message)
			}
		})
		return this
	}

	/**
	 * Hooks left empty for subclasses.
	 */
	open fun onViewAttached(message: MessageBean) {
	}

	open fun onViewDetached(message: MessageBean) {
	}

	open fun unbindMessage(message: MessageBean) {
	}

	/**
	 * Drops the four listeners set in bindMessage.
	 */
	open fun unbindContent() {
		avatar.setOnClickListener(null)

		content.setOnClickListener(null)

		content.setOnLongClickListener(null)

		status.setOnClickListener(null)
	}

	/**
	 * Builds the tips text for a message; clickable spans call the callbacks in array under keys
	 * 32, 64, 128, 256 and 512.
	 */
	suspend fun buildSpannable(
		bean: MessageBean,
		array: SparseArray<(MessageBean) -> Unit>
	): CharSequence {
		return bean.content_2.run {
			val highlightArray = highlight
			val tips =  tips
			val linksArray = links
			val imgLink = tipsImg
			val tipsContent1 = tipsContent
			// Non-blank tipsContent takes priority and skips the image and highlight handling; if
			// analyzeHighlights runs over 300 ms, withTimeout throws TimeoutCancellationException.
			if (tipsContent1.content.isNotBlank()) {
				return withTimeout(300) {
					val result = analyzeHighlights(tipsContent1.content, tipsContent1.highlights)
					result
				}
			}
			val spannableSb = SpannableStringBuilder()
			var imgSpan: ImageSpan? = null
			// The image, sized 20 dp, is placed on the placeholder text "[img]" plus a space ahead
			// of the tips, and highlight offsets below are searched in the full text that includes
			// this prefix.
			if (imgLink.isNotBlank()) {
				val size = 20.dpToPixelsInt()
				imgSpan = loadImageSpan(imgLink, size)
				if (imgSpan != null) {
					spannableSb.append("[img]", imgSpan, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ")
				}
			}
			spannableSb.append(tips)
			// With no highlights the plain text (with any image) is returned.
			if (highlightArray.size == 0) {
				return spannableSb
			}
			val normalColor: Int = Color.parseColor("#817F89")
			val linkColor: Int = Color.parseColor("#FB376D")
			var start = 0
			var end = 0
			// Links are used only when there is exactly one per highlight; otherwise every
			// highlight just gets the gray color.
			val hasLink = highlightArray.size == linksArray.size
			highlightArray.forEachIndexed { index, it ->
				if (!TextUtils.isEmpty(it)) {
					// Searching from the previous match start means repeats hit the same spot:
					// with tips "a b a" and highlights ["a","a"], both color index 0. A miss sets
					// start to -1, and the next search begins again from 0.
					start = spannableSb.indexOf(it, start)
					if (start >= 0) {
						end = start + it.length
						val link = if (hasLink) {
							linksArray[index]
						} else {
							""
						}
						if (link.isBlank()) {
							spannableSb.setSpan(ForegroundColorSpan(normalColor), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
						} else {
							spannableSb.setSpan(object : ClickableSpan() {
								override fun onClick(widget: View) {
									if (ViewClickUtils.isFastClick(widget)) {
										return
									}
									// Known actions call the matching callback; any other link is
									// opened as a route with the application context.
									when (RouterComponent.parseAction(link)) {
										"videocall" -> array[128].invoke(bean)
										"call" -> array[32].invoke(bean)
										"inviteVerify" -> array[64].invoke(bean)
										"charge" -> array[256].invoke(bean)
										"goTaskCenter" -> array[512].invoke(bean)
										else -> RouterComponent.openRoute(GlobalContext.getApplication(), link, false)
									}
								}

								// Applies the pink link color to the clickable text and drops the
								// underline.
								override fun updateDrawState(ds: TextPaint) {
									ds.color = linkColor
									ds.isUnderlineText = false // 去掉下划线
								}
							}, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
						}
					}
				}
			}
			// Returns the builder holding the colored and clickable highlights.
			spannableSb
		}
	}
}
