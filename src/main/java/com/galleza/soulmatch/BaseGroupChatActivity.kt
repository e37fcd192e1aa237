package com.galleza.soulmatch

import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.core.api.GroupChatApi
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.common.util.DialogUtil
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.ViewClickUtils
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.bean.GroupChatContent
import com.galleza.soulmatch.bean.IMEmotionContent
import com.galleza.soulmatch.emotion.IMEmotionSearchPresenter
import com.galleza.soulmatch.family.http.RedPackageSendParam
import com.galleza.soulmatch.family.red_package.RedPackageCreateDialog
import com.galleza.soulmatch.http.GiftSendBean
import com.galleza.soulmatch.util.reqViewModelScope
import com.galleza.soulmatch.view.GroupChatAtListDialog
import com.galleza.soulmatch.view.GroupChatGiftBubbleView
import com.galleza.soulmatch.view.GroupChatGiftWallView
import com.quavatro.ingkee.common.plugin.model.UserModel
import core.app.adapter.GroupChatAdapter
import core.app.chat.ChatProvider
import core.app.chat.emotion.EmotionAdapter

/**
 * What the family chat and the public chat share: the title bar, the message list, the input with its @ mentions
 * and the emotion suggestions, and sending. A subclass names its live room, its text watcher and its messages.
 */
abstract class BaseGroupChatActivity : BaseActivity(), ChatProvider {

    val emotionAdapter = EmotionAdapter(arrayListOf())
    var emotionSearchPresenter: IMEmotionSearchPresenter? = null
    val chatAdapter = GroupChatAdapter {}

    /** The users mentioned in the text being typed. */
    private val atUsers = LinkedHashMap<Int, String>()

    /** Shown while a member's tap is being answered. */
    val loading: IkLoadingDialog by lazy { IkLoadingDialog(this) }

    /** What the gift button does besides opening the gift wall (a subclass picks the receivers). */
    var sendGiftClickListener: (() -> Unit)? = null

    abstract fun getChatLiveId(): Int

    override fun getChatId(): Int = getChatLiveId()

    protected abstract fun createTextWatcher(): TextWatcher

    protected abstract fun messages(): LiveData<List<GroupChatBean>>

    /** Shows [message], just sent, at once. */
    protected abstract fun onMessageSent(message: GroupChatBean)

    /** The gift messages the room hears, shown as bubbles. */
    protected open fun giftMessages(): LiveData<GroupChatBean?>? = null

    /** How many messages mention the user unread: the "@" entry shows while there are some. */
    protected open fun atCount(): LiveData<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.galleza.deep.R.layout.activity_group_chat)
        initListeners(getBarView())
    }

    fun getBarView(): View = findViewById(R.id.groupChatBack)

    /** The name a red packet sent here is titled with. */
    protected open fun groupName(): String = "大厅"

    /** A tap on a message's avatar. */
    fun setAvatarClickHandler(handler: (GroupChatBean) -> Unit) {
        chatAdapter.clickListeners()[1] = handler
    }

    /** A tap on a red-packet message. */
    fun setOpenRedPackClickHandler(handler: (GroupChatBean) -> Unit) {
        chatAdapter.clickListeners()[4] = { if (it.isRedPack()) handler(it) }
    }

    /** Told of each gift sent from the gift wall. */
    fun setOnGiftSentListener(listener: (GiftSendBean) -> Unit) {
        findViewById<GroupChatGiftWallView>(R.id.chatListGiftWallView).onGiftSent = listener
    }

    /** A member's tap is being answered: the input's panels close and the loading shows. */
    fun prepareMemberAction() {
        hideEmotionPanel()
        DialogUtil.show(loading)
    }

    /** What the member menu's items do for [msg]'s sender ([muted]: they are muted); none: the card shows. */
    protected open fun memberMenuListener(msg: GroupChatBean, muted: Boolean): IkBottomSheetDialog.OnItemClickListener? = null

    /** The menu of what a manager does to [msg]'s sender; [kick] adds removing them. */
    fun showMemberMenu(msg: GroupChatBean, kick: Boolean, muted: Boolean) {
        DialogUtil.dismiss(loading)
        val listener = memberMenuListener(msg, muted) ?: return showMemberCard(msg)
        val items = listOf("送礼物", "@TA", "私信", if (muted) "解除禁言" else "禁言", "查看资料") + if (kick) listOf("踢出家族") else emptyList()
        IkBottomSheetDialog.MenuTitleBuilder(this).setMenuItems(items) { dialog, which -> listener.onItemClick(dialog, which) }
            .setCancelButton("取消", null).create().show()
    }

    /** [msg]'s sender's profile. */
    fun showMemberCard(msg: GroupChatBean) {
        DialogUtil.dismiss(loading)
        UserInfoActivity.Builder(this, msg.senderId()).start()
    }

    open fun initListeners(barView: View) {
        findViewById<RecyclerView>(R.id.groupChatList).apply {
            layoutManager = LinearLayoutManager(this@BaseGroupChatActivity)
            adapter = chatAdapter
        }
        messages().observe(this) { list ->
            chatAdapter.submitList(list) {
                if (list.isNotEmpty()) findViewById<RecyclerView>(R.id.groupChatList).scrollToPosition(list.size - 1)
            }
        }
        giftMessages()?.observe(this) { it?.let(findViewById<GroupChatGiftBubbleView>(R.id.groupChatGiftBubble)::pushGift) }
        findViewById<AppCompatEditText>(R.id.groupChatText).addTextChangedListener(createTextWatcher())
        findViewById<TextView>(R.id.groupChatSubmit).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            sendText()
        }
        initEmotion()
        findViewById<View>(R.id.groupChatRedPack).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            RedPackageCreateDialog(this, getChatLiveId(), groupName()) { sent -> onMessageSent(sent) }.show()
        }
        val atEntry = findViewById<TextView>(R.id.groupChatAtEntry)
        atCount()?.observe(this) { atEntry.visibility = if (it > 0) View.VISIBLE else View.GONE }
        atEntry.setOnClickListener {
            atEntry.visibility = View.GONE
            GroupChatAtListDialog(this, this) { user -> insertMention(user) }.show()
        }
        findViewById<View>(R.id.groupChatGift).setOnClickListener {
            findViewById<GroupChatGiftWallView>(R.id.chatListGiftWallView).presenter.show()
            sendGiftClickListener?.invoke()
        }
    }

    private fun initEmotion() {
        findViewById<RecyclerView>(R.id.groupChatEmotionList).apply {
            layoutManager = LinearLayoutManager(this@BaseGroupChatActivity, RecyclerView.HORIZONTAL, false)
            adapter = emotionAdapter
        }
        emotionAdapter.setListener(object : EmotionAdapter.OnItemClickListener {
            override fun onItemClick(view: View, imEmotionItemModel: IMEmotionContent) {
                sendContent(SendEmotionAction(GroupChatContent(emotionContent = imEmotionItemModel)))
                findViewById<AppCompatEditText>(R.id.groupChatText).setText("")
            }
        })
        emotionSearchPresenter = IMEmotionSearchPresenter(getPresenterScope()) { list ->
            val empty = list.isNullOrEmpty() || findViewById<AppCompatEditText>(R.id.groupChatText).text.isNullOrBlank()
            findViewById<RecyclerView>(R.id.groupChatEmotionList).visibility = if (empty) View.GONE else View.VISIBLE
            emotionAdapter.setData(if (empty) emptyList() else list)
        }
    }

    fun hideEmotionPanel() {
        findViewById<RecyclerView>(R.id.groupChatEmotionList).visibility = View.GONE
    }

    /** Puts "@nick " where the input's cursor is and keeps [user] as mentioned. */
    fun insertMention(user: UserModel) {
        val input = findViewById<AppCompatEditText>(R.id.groupChatText)
        val text = input.text ?: return
        val mention = "@${user.nick} "
        val at = input.selectionStart.coerceIn(0, text.length)
        text.insert(at, mention)
        atUsers[user.id] = mention.trim()
    }

    private fun sendText() {
        val input = findViewById<AppCompatEditText>(R.id.groupChatText)
        val text = input.text?.toString()?.trim().orEmpty()
        if (text.isEmpty()) return
        // Only the mentions still in the text are sent.
        val mentioned = atUsers.filterValues { text.contains(it) }.keys.toList()
        sendContent { true to GroupChatContent(text = text, atUsers = mentioned.ifEmpty { null }) }
        atUsers.clear()
        input.setText("")
    }

    /** Sends what [supplier] gives when it says so; the sent message shows at once, a refusal is toasted. */
    fun sendContent(supplier: () -> Pair<Boolean, GroupChatContent?>) {
        val (ok, content) = supplier()
        if (!ok || content == null) return
        reqViewModelScope(GroupChatApi::class.java, { send(RedPackageSendParam(getChatLiveId(), content)) },
            success = { result -> result.data?.msg?.let { onMessageSent(it) } },
            failure = { result -> ToastUtils.show(result.errorMessage() ?: "发送失败") },
            workerFailure = { ToastUtils.show("发送失败") })
    }
}
