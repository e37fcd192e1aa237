/*
 * Shows a group chat's message history in a bottom dialog and turns taps on messages into actions:
 * returning a gift, opening an image viewer, showing an avatar menu, opening profiles, or passing
 * the sender back through atCallBack. setupContent inflates the layout, attaches the list,
 * registers one handler per tap kind and then loads the first page with versionId 0. requestData
 * puts each fetched page at the front of the shared messages list and updates hasMore. The adapter
 * asks for an older page with the smallest msgId as the cursor, and it receives a fresh copy of
 * messages after every load.
 */
package com.galleza.soulmatch.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.soulmatch.IKPhotoPresent
import com.galleza.soulmatch.IMMessageListActivity
import com.galleza.soulmatch.R
import com.galleza.soulmatch.UserInfoActivity
import com.galleza.soulmatch.bean.GiftBean
import com.galleza.soulmatch.bean.GiftType
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.bean.GroupChatMessageType
import com.galleza.soulmatch.http.ApiChatGroupFetchRefParam
import com.galleza.soulmatch.http.MessageFetchType
import com.galleza.soulmatch.strategy.SendGiftStrategy
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.galleza.soulmatch.withTag
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.ingkee.common.plugin.model.UserModel
import app.client.core.PhotoItem
import core.app.adapter.GroupChatAdapter
import app.main.core.api.GroupChatApi
import core.app.chat.ChatProvider
import com.galleza.common.util.CoroutineViewBinder as ViewJobs
import core.app.gift.GiftTitleProvider
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ScreenUtil
import com.galleza.common.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.galleza.common.util.StatusBarUtil as StatusBarUtils

/**
 * provider supplies the chat id for every fetch and for the liveId of returned gifts. atCallBack
 * receives the user picked from the avatar menu or from an @ tap, and the dialog dismisses itself
 * right after calling it.
 */
class GroupChatAtListDialog(
    activity: FragmentActivity,
    private val provider: ChatProvider,
    private val atCallBack: (UserModel) -> Unit
) : BottomBaseDialog(activity) {

    /**
     * Each page is sorted by msgId and inserted at index 0, so later pages appear above earlier
     * ones; the adapter is only ever handed copies of this list.
     */
    private val messages: ArrayList<GroupChatBean> = ArrayList()
    /**
     * Lazy lookup, so the first access must come after setupContent has inflated the layout into
     * parent.
     */
    private val recyclerView: RecyclerView by lazy {
        parent.findViewById<RecyclerView>(R.id.groupChatAtList)
    }
    private val layoutManager = SafeLinearLayoutManager(context)
    // 加载比当前最早消息更早的记录
    private val adapter = GroupChatAdapter {
        // When hasMore is false, paging stops. With an empty list the cursor falls back to 0L,
        // which requests the same fetch type as the first load.
        if (!hasMore) return@GroupChatAdapter
        val oldestMessage = messages.minByOrNull { it.msgId }
        requestData(oldestMessage?.msgId ?: 0L)
    }

    /**
     * Starts true so the first paging request can go ahead; every successful response overwrites
     * it.
     */
    private var hasMore = true
    /**
     * Keeps the order of messages, so an image's position here matches its order in the chat.
     */
    private fun imageMessages(): List<GroupChatBean> {
        return messages.filter { it.isImage() }
    }

    /**
     * The fetch type follows from the cursor: versionId 0 asks for BACKWORD (first load), while a
     * cursor such as 1234 asks for FORWORD from that msgId. The failure handler is empty, so a
     * failed request leaves messages and hasMore as they were.
     */
    private fun requestData(versionId: Long) {
        reqSupervisorScopeDefaults(
            GroupChatApi::class.java,
            {
                fetchRefMessages(
                    ApiChatGroupFetchRefParam(
                        provider.getChatId(),
                        versionId,
                        if (versionId > 0) MessageFetchType.FORWORD.value else MessageFetchType.BACKWORD.value
                    )
                )
            },
            {
                // A response with null data changes nothing.
                it.data?.apply {
                    hasMore = this.hasMore()
                    val sortedMessages = this.msgs.sortedBy { it.msgId }
                    // Every fetched message gets headerFlag set before it enters the list.
                    sortedMessages.forEach { it.headerFlag = true }
                    messages.addAll(0, sortedMessages)
                    // Passes whether more than 10 messages are held, e.g. true once a second page
                    // brings the count to 11.
                    layoutManager.i0(messages.size > 10)
                    // toList hands the adapter a snapshot, so later inserts into messages do not
                    // change a list it already holds.
                    adapter.submitList(messages.toList())
                    // Scrolls only after a 500 ms delay, and only for the first load (versionId <=
                    // 0), so fetching older pages never jumps the list to the bottom.
                    lifecycleScope.launch(Dispatchers.Main) {
                        delay(500)
                        // 首次进入滚动底部
                        if (versionId <= 0) {
                            val itemPosition = adapter.itemCount
                            val recyclerView: RecyclerView = requireView().findViewById(R.id.groupChatAtList)
                            val scrollState = recyclerView.scrollState
                            Logger2.debug("GroupChatAtListDialog.scrollToPosition():$itemPosition, $scrollState")
                            // Skipped when the list is empty or the user is already scrolling;
                            // with 20 items the target is position 19, the newest message.
                            if (itemPosition > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                requireView().findViewById<RecyclerView>(R.id.groupChatAtList)
                                    .smoothScrollToPosition(itemPosition - 1)
                            }
                        }
                    }
                    adapter.submitList(messages.toList())
                }
            },
            onFailure = {
            })
    }

    /**
     * Order matters: the layout is inflated before the lazy recyclerView is read, and the click
     * handlers are registered before requestData(0L) runs.
     */
    override fun setupContent(parent: FrameLayout) {
        View.inflate(parent.context, com.galleza.deep.R.layout.dialog_group_chat_at_list, parent)
        val backImg = parent.findViewById<ImageView>(R.id.back)
        // Fast repeated taps on back are ignored. The dismiss job is tied to the view through
        // ViewJobs.bind.
        backImg.setOnClickListener { view ->
            if (ViewClickUtils.isFastDoubleClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                dismiss()
            }
            ViewJobs.bind(job, view)
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        val titleGuideline = parent.findViewById<Guideline>(R.id.titleGuideline)
        // Pushes the title below the status bar by offsetting the guideline by its height.
        titleGuideline.setGuidelineBegin(StatusBarUtils.getStatusBarHeight(context))
        // Each put registers the handler for one kind of tap on a message row; the comments above
        // each put name the kind.
        val clickListener = adapter.clickListeners()
        // 内容点击
        clickListener.put(4) { msg ->
            Logger2.debug("GroupChatAtListDialog.onContentClick():${msg.content}".withTag())
            // Like every handler below, it does nothing once the host activity is finishing or
            // destroyed, so no dialog or activity is opened on a dead host.
            if (hostActivity.isFinishing || hostActivity.isDestroyed) return@put
            // Both gift and lucky-gift messages open SendGiftDialog, prefilled with the gift from
            // the message.
            if (msg.type == GroupChatMessageType.GIFT.value || msg.type == GroupChatMessageType.LUCK_GIFT.value) {
                val gift = msg.typedContent.giftContent.toGiftBean()
                val titleProvider = object : GiftTitleProvider {
                    // The title is the fixed prefix, then the sender's nick cut by ellipsize(7)
                    // and colored, then a space and the gift name. If the repository has no model
                    // or nick, the sender id as text is used instead.
                    override fun buildTitle(bean: GiftBean): CharSequence {
                        return SpannableStringBuilder().apply {
                            append("回赠")
                            // 发送人昵称
                            val nick = UserModelRepositoryGlue.getUserModel(msg.senderId())
                                .value
                                ?.nick
                                ?: msg.senderId().toString()
                            append(
                                nick.ellipsize(7),
                                ForegroundColorSpan(Color.parseColor("#DB8CFD")),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            append(" ")
                            append(bean.name) // 礼物名称
                        }
                    }

                    override fun title(): String {
                        return "回赠礼物"
                    }
                }
                // The chosen gift is tagged with buzId 5 and the chat id as liveId, then sent to
                // the original sender. It is sent as a combo only when its type equals COMBO.
                SendGiftDialog(hostActivity, gift, titleProvider) { giftBean ->
                    giftBean.apply {
                        this.buzId = 5
                        this.liveId = provider.getChatId().toString()
                        SendGiftStrategy.sendGift(
                            msg.senderId(),
                            giftBean,
                            isCombo = this.type == GiftType.COMBO.value
                        )
                    }
                }.show()
            } else if (msg.type == GroupChatMessageType.IMAGE.value) {
                // Every image message becomes a PhotoItem; a blank remote url falls back to
                // localUrl, and the id is the msgId as text. If the tapped message is not found,
                // indexOf gives -1, which is coerced to 0 so the viewer opens at the first image.
                val photoView = MessageImageView(hostActivity)
                val images = imageMessages()
                val index = images.indexOf(msg).coerceAtLeast(0)
                val photos = ArrayList<PhotoItem>()
                images.forEach {
                    val photo = PhotoItem().apply {
                        this.url = it.typedContent.imageContent.let {
                            it.url.ifBlank {
                                it.localUrl
                            }
                        }
                        id = it.msgId.toString()
                    }
                    photos.add(photo)
                }
                IKPhotoPresent().apply {
                    this.attach(hostActivity, photoView)
                    setOption(true)
                    setData(photos, index)
                }.show()
            }
        }
        // 头像点击
        clickListener.put(1) { message ->
            Logger2.debug("GroupChatAtListDialog.onAvatarClick(): msgId: ${message.msgId}".withTag())
            if (hostActivity.isFinishing || hostActivity.isDestroyed) return@put
            val resources = GlobalContext.getResources()
            // The order of these three items fixes the positions handled in the when below: 0 for
            // @, 1 for private message, 2 for profile.
            val menus = listOf(
                IkBottomSheetDialog.MenuItem("@TA", resources.getColor(com.galleza.deep.R.color.soul_match_fort_color_333)),
                IkBottomSheetDialog.MenuItem("私信", resources.getColor(com.galleza.deep.R.color.soul_match_fort_color_333)),
                IkBottomSheetDialog.MenuItem(
                    "查看资料",
                    resources.getColor(com.galleza.deep.R.color.soul_match_fort_color_333)
                )
            )
            val builder = IkBottomSheetDialog.MenuBuilder(requireActivity())
            builder.setMenus(
                menus,
                object : IkBottomSheetDialog.OnMenuItemClickListener {
                    override fun onMenuItemClick(di: DialogInterface?, position: Int) {
                        // Position 0 hands the sender to atCallBack and closes this dialog; 1
                        // opens the private message list and 2 the sender's profile, both leaving
                        // this dialog open.
                        when (position) {
                            0 -> {
                                Logger2.info("GroupChatAtListDialog: @ click msgId: ${message.msgId}".withTag())
                                atCallBack.invoke(message.sendUser)
                                dismiss()
                            }
                            1 -> {
                                Logger2.info("GroupChatAtListDialog: messageList click msgId: ${message.msgId}".withTag())
                                IMMessageListActivity.ActivityLauncher(
                                    hostActivity,
                                    message.senderId()
                                ).start()
                            }
                            2 -> {
                                Logger2.info("GroupChatAtListDialog: userInfo click msgId: ${message.msgId}".withTag())
                                UserInfoActivity.Builder(hostActivity, message.senderId()).start()
                            }
                        }
                        // The menu sheet itself closes after any choice.
                        di?.dismiss()
                    }
                }
            )
            // The cancel button has no listener, so it only closes the menu.
            builder.setCancelButton("返回", resources.getColor(com.galleza.deep.R.color.soul_match_fort_color_333), null)
            builder.build().show()
        }
        // @ 点击
        clickListener.put(16) { message ->
            if (hostActivity.isFinishing || hostActivity.isDestroyed) return@put
            // Same effect as choosing position 0 in the avatar menu.
            atCallBack.invoke(message.sendUser)
            dismiss()
        }
        // 发送者点击
        clickListener.put(8) { message ->
            if (hostActivity.isFinishing || hostActivity.isDestroyed) return@put
            UserInfoActivity.Builder(hostActivity, message.senderId()).start()
        }
        // 接收者点击
        clickListener.put(32) { message ->
            if (hostActivity.isFinishing || hostActivity.isDestroyed) return@put
            // Opens the receiver's profile, while the sender handler above opens the sender's.
            UserInfoActivity.Builder(hostActivity, message.receiverId()).start()
        }
        requestData(0L)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Touches outside the dialog do not close it; only back or an action does.
     */
    override fun isTouchOutsideDismissible(): Boolean = false

    /**
     * Removes padding and dimming and pins the window to the top center. Width ends as the smaller
     * screen side and height as the larger, so a 1080x2340 screen gives 1080 by 2340 in either
     * orientation.
     */
    override fun configureWindow(dialog: Dialog) {
        dialog.apply {
            val window = this.window ?: return
            window.decorView.setPadding(0, 0, 0, 0)
            window.setDimAmount(0.0f)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val params = window.attributes.apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                height = ViewGroup.LayoutParams.MATCH_PARENT
                val realWidth = ScreenUtil.getScreenWidth(window.context)
                val realHeight = ScreenUtil.getScreenHeight(window.context)
                width = if (realWidth < realHeight) realWidth else realHeight
                height = if (realWidth < realHeight) realHeight else realWidth
            }
            window.attributes = params
        }
    }
}
