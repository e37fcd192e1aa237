/*
 * Runs a one-to-one chat screen with the peer whose id arrives in the "id" extra: message list,
 * text and sticker input, voice notes, pictures, gifts, and video or voice call invites. onCreate
 * only reads the extras and posts runInitViews, which wires the views in a fixed order. The peer's
 * user LiveData triggers observeMessage, which takes a MessageStrategy from ImCenter; its list
 * feeds IMMessageAdapter, and its merge and first-load callbacks feed the gift player. The peer
 * id, the strategy, the gift wall and the gift player are shared by most methods. onNewIntent
 * points them at a new peer, and onDestroy releases the recorder, the player and the strategy.
 */
package com.galleza.soulmatch

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelRelativeLayout
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.soulmatch.adapter.IMMessageAdapter
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.bean.ConversationContactType
import com.galleza.soulmatch.bean.GiftBean
import com.galleza.soulmatch.bean.IMEmotionContent
import com.galleza.soulmatch.bean.IMMessageContent
import com.galleza.soulmatch.bean.MessageBean
import com.galleza.soulmatch.bean.MessageType
import com.galleza.soulmatch.emotion.IMEmotionSearchPresenter
import com.galleza.soulmatch.http.ApiLinkFinancialItemBean
import com.galleza.soulmatch.http.ApiUserBlackStatParam
import com.galleza.soulmatch.http.ApiV2MessageSendBean
import com.galleza.soulmatch.http.BlackStat
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.present.PVoiceRecord
import com.galleza.soulmatch.presenter.PGiftPlay
import com.galleza.soulmatch.presenter.PGiftWall
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.UserIntimacyWrapper
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.strategy.MessageMergeType
import com.galleza.soulmatch.strategy.MessageStrategy
import com.galleza.soulmatch.strategy.CleanMessagesRequest
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.galleza.soulmatch.user.charge.UserChargeDialog
import com.galleza.soulmatch.util.stripLineBreaks
import com.galleza.soulmatch.util.doAsyncBasic
import com.galleza.soulmatch.util.toJson2
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.view.ActivityEntryView
import com.galleza.soulmatch.view.EmojiconView
import com.galleza.soulmatch.view.IMGiftWallView
import com.galleza.soulmatch.view.MessagePhoneDialog
import com.galleza.soulmatch.view.SpineControlView
import com.galleza.soulmatch.voice.widget.UploadProgressDialog
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.ingkee.common.widget.emoji.model.Emojicon
import com.quavatro.ingkee.common.widget.gallery.GalleryResultParam
import com.quavatro.ingkee.common.widget.webkit.InKeWebActivity
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.quavatro.ingkee.mechanism.network.H5Url
import com.quavatro.ingkee.mechanism.servicecenter.webservice.WebKitParam
import com.quavatro.ingkee.mechanism.track.Trackers
import com.quavatro.ingkee.mechanism.track.codegen.TrackMsgChatShow
import com.quavatro.meelivevideo.VideoManager
import core.app.chat.KeyboardStateHolder
import core.app.chat.anim.HeartBeatPlayer
import core.app.chat.api.UserBlackService
import core.app.chat.api.UserLinkService
import core.app.chat.emotion.EmotionAdapter
import core.app.chat.link.invite.LinkInviteApi
import core.app.chat.util.BooleanPreference
import app.framework.common.view.FileUtil
import com.galleza.common.util.CoroutineViewBinder as LifecycleJobs
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils as ToastUtil
import com.galleza.common.util.ResourceUtil
import core.base.lib.kit.util.collection.CollectionUtil
import com.galleza.common.util.Logger2 as Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.NewUserPackageService

/**
 * Lint's SetTextI18n check is silenced for the whole class because several views get literal or
 * concatenated text, such as the fallback name built from the peer id.
 */
@SuppressLint("SetTextI18n")
class IMMessageListActivity : BaseActivity() {

    /**
     * Any dialog held here is dismissed and dropped on each onResume.
     */
    var alertDialog: IkAlertDialog? = null
    /**
     * Per-peer message source set by observeMessage and cleared by onNewIntent and onDestroy;
     * every send goes through it with a safe call, so a send made while it is null does nothing.
     */
    var messageStrategy: MessageStrategy? = null

    /**
     * Created in initVoiceRecord, stopped in onPause and released in onDestroy.
     */
    var voiceRecord: PVoiceRecord? = null
    /**
     * Created in initRecyclerView; its load-more callback asks the current strategy for older
     * messages.
     */
    var messageAdapter: IMMessageAdapter? = null

    /**
     * Last state applied by updateIntimacyLayout, so that method can return early when the state
     * has not changed.
     */
    var intimacyVisible = false

    /**
     * Both LiveData handles are kept so initTitleLayout can remove this activity's observers
     * before it observes another peer.
     */
    var usrModelLiveData: LiveData<UserModelWrapper>? = null
    var intimacyLiveData: LiveData<UserIntimacyWrapper>? = null

    /**
     * Set from the intimacy observer, with 0 when the wrapper is null; any value above 0 shows the
     * intimacy header in place of the name.
     */
    var intimacyValue: Int = 0

    /**
     * Replaced by each initGift call, cleared in onPause, stopped in onStop and released in
     * onDestroy.
     */
    var giftPlayer: PGiftPlay? = null
    var giftWall: PGiftWall? = null

    /**
     * Callback handed to PVoiceRecord; it connects recording events to the keyboard panel and to
     * the upload dialog.
     */
    inner class RecordListener : PVoiceRecord.Callback {

        /**
         * Closes the emoji panel and soft keyboard so they are not open over the recording
         * controls.
         */
        override fun onStartRecord() {
            Logger.d(formatLog("onStartRecord()"))
            hideKeyboardPanel()
        }

        override fun onCancelRecord() {
            Logger.d(formatLog("onCancelRecord()"))
        }

        /**
         * Ignores a blank path, a file that does not exist, or a missing strategy. Otherwise it
         * shows an upload dialog that the progress callback updates and the completion callback
         * dismisses.
         */
        override fun onFinishRecord(path: String, duration: Float) {
            Logger.d(formatLog("onFinishRecord(): $duration, $path"))
            if (path.isBlank() || !FileUtil.exists(path) || messageStrategy == null) {
                return
            }
            val dialog = UploadProgressDialog(this@IMMessageListActivity)
            dialog.showDialog()
            // The progress lambda comes first and the completion lambda last; its third argument
            // is the percent shown in the dialog.
            sendVoice(path, duration, { _, _, percent, _ ->
                dialog.setProgress(percent)
            }) {
                dialog.dismiss()
            }
        }
    }

    // Named apart on the JVM: Context has a hidden getUserId() of its own.
    @get:JvmName("peerUserId") @set:JvmName("setPeerUserId")
    var userId: Int = -1
    /**
     * Shared by the list and by the scroll calls in observeMessage. It is vertical and not
     * reversed, so the newest message is at the last position.
     */
    val layoutManager = SafeLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    /**
     * Read from the repository on first use, and the same reference is then used for the rest of
     * the activity's life.
     */
    val me: UserModelEntity? by lazy {
        UserModelRepositoryGlue.getUserModelEntity()
    }

    /**
     * Marks, per key, that the first-chat banner should stay hidden; updateFirstChatVisibility
     * reads it with spFirstChatLimitKey.
     */
    val spFirstChatLimit by lazy { BooleanPreference("message_first_chat_limit") }
    /**
     * Computed on each read, so later changes to userId (onNewIntent) change this key.
     */
    val spFirstChatLimitKey: String get() = "$userId&${me?.uid}"

    /**
     * Lazy so the view lookup runs only after setContentView; updateIntimacyLayout starts and
     * stops it.
     */
    val heartBeatPlayer by lazy {
        HeartBeatPlayer(findViewById<SafetySimpleDraweeView>(R.id.messageListHeartBeat),
                "android.resource://$packageName/2131558412", false)
    }

    /**
     * The adapter is built on this list, and its contents are replaced through setData with search
     * results.
     */
    val emotionList: ArrayList<IMEmotionContent> = arrayListOf()
    val emotionAdapter = EmotionAdapter(emotionList)
    /**
     * Built in initEmotion; while it is still null, text changes start no sticker search.
     */
    var emotionSearchPresenter: IMEmotionSearchPresenter? = null

    /**
     * Given to the strategy as its after-send callback; each finished send queries the
     * free-message package again, so the counter in the hint stays current.
     */
    val sendMessageBack: (ApiV2MessageSendBean) -> Unit = {
        initNewUserPkg()
    }

    var canSend: Boolean = true

    var action: String = ""

    /**
     * Starts true and is set to false once the server reports no free messages left; nothing here
     * sets it back, so later hint updates skip the request.
     */
    var hasFreeMessages: Boolean = true
    /**
     * Tracking source taken from the required "from" extra and sent with TrackMsgChatShow.
     */
    var from: String = ""

    /**
     * Chooses the input hint. A user with gender 1 who is not official, with free messages still
     * expected and the app switch off, gets a server query. For example, freeMsgCount 3 shows
     * "免费消息*3", while 0 clears hasFreeMessages and restores the default hint. Every other user
     * gets the default hint at once.
     */
    fun initNewUserPkg() {
        val entity = me
        if (entity != null && entity.gender == 1) {
            val entity1 = me
            // All three conditions must hold for the free-message query; if any one fails, control
            // falls through to the default hint below.
            if ((entity1 == null || entity1.official != 1) && hasFreeMessages && !AppConfigManager.isSwitchOn()) {
                doAsyncBasic(NewUserPackageService::class.java, {
                    it.getNewUserPackage()
                }, { result ->
                    result.data?.packageBean?.let { packageBean ->
                        if (packageBean.freeMsgCount <= 0) {
                            hasFreeMessages = false

                            findViewById<AppCompatEditText>(R.id.messageListText)?.hint = "聊点什么..."
                        } else {
                            val text = when {
                                packageBean.freeMsgCount > 0 -> "免费消息*${packageBean.freeMsgCount}"
                                else -> ""
                            }

                            findViewById<AppCompatEditText>(R.id.messageListText)?.hint = text
                        }
                    }
                }, onError = {
                })
                // Returning here keeps the default hint below from being set while the request is
                // pending; the hint is then set only in the success callback.
                return
            }
        }
        findViewById<AppCompatEditText>(R.id.messageListText)?.hint = "聊点什么..."
    }

    /**
     * Wires the title bar. The back button finishes, the more icon opens the action sheet, a tap
     * on the name shows the blocked notice, and a tap on the peer's avatar opens the gift wall.
     */
    fun initBar() {
        findViewById<View>(R.id.messageListBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.message_list_more).setOnClickListener {
            showMoreActions()
        }

        findViewById<TextView>(R.id.messageListName).setOnClickListener {
            showBlockedDialog()
        }
        findViewById<View>(R.id.messageListOtherAvatar).setOnClickListener {
            showGiftWall()
        }

        findViewById<SafetySimpleDraweeView>(R.id.messageListMyAvatar).setOnClickListener(InitBarOnClick5(this))

        // Reloads the own avatar each time the own user model emits, with this activity as the
        // lifecycle owner.
        UserModelRepositoryGlue.myUser().observeUser(this, Observer { wrapper ->
            wrapper?.user?.let { user ->
                Logger.d(formatLog("onMyUserUpdate(): $user"))
                findViewById<SafetySimpleDraweeView>(R.id.messageListMyAvatar).loadAvatar(user.portrait, user.gender)
            }
        })
    }

    /**
     * Runs the same handler type as a tap on the album button, passing that button as the clicked
     * view.
     */
    fun pickAlbum() {
        KeyboardAlbumOnClick(this).onClick(findViewById(R.id.messageListAlbum))
    }

    /** The more sheet: 1 invites the peer to verify, 2 opens the peer's profile, 3 clears the chat on both sides. */
    fun showMoreActions() {
        // Falls back to a bare UserModel that carries only the peer id when the peer's data has
        // not loaded yet.
        val user = usrModelLiveData?.value?.user?.toModel() ?: UserModel().also { it.id = userId }
        MessageMoreActionDialog(this, user) { action ->
            when (action) {
                1 -> inviteVerify()
                2 -> UserInfoActivity.Builder(this, userId).start()
                3 -> messageStrategy?.let { CleanMessagesRequest(it).invoke() }
            }
        }.show()
    }

    /**
     * Opens the user task page in the in-app web activity.
     */
    fun openUserTask() {
        InKeWebActivity.openLink(this, WebKitParam(H5Url.USER_TASK.url, true))
    }

    /**
     * Sets up the horizontal sticker suggestion strip above the input. Tapping a suggestion sends
     * it and clears the text, and the cleared text then makes the text watcher empty and hide the
     * strip.
     */
    fun initEmotion() {
        val manager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.messageEmotionList).apply {
            layoutManager = manager
        }
        emotionAdapter.setListener(object : EmotionAdapter.OnItemClickListener {
            override fun onItemClick(view: View, imEmotionItemModel: IMEmotionContent) {
                sendEmotion(imEmotionItemModel)
                findViewById<AppCompatEditText>(R.id.messageListText).setText("")
            }
        })
        findViewById<RecyclerView>(R.id.messageEmotionList).adapter = emotionAdapter

        // Search results are dropped when they are empty or when the input has gone blank
        // meanwhile, so a late response cannot reopen the strip after the text was cleared; a new
        // result list scrolls back to its first item.
        emotionSearchPresenter = IMEmotionSearchPresenter(getPresenterScope(), { list ->
            if (CollectionUtil.isEmpty(list) ||
                    findViewById<AppCompatEditText>(R.id.messageListText).text.isNullOrBlank()) {
                findViewById<RecyclerView>(R.id.messageEmotionList).visibility = View.GONE
                emotionAdapter.setData(arrayListOf())
            } else {
                findViewById<RecyclerView>(R.id.messageEmotionList).visibility = View.VISIBLE
                emotionAdapter.setData(list)
                findViewById<RecyclerView>(R.id.messageEmotionList).scrollToPosition(0)
            }
        })
    }

    /**
     * Runs from runInitViews and again from onNewIntent. It clears any earlier player before
     * building a new one on the spine view, then builds a gift wall bound to the current peer.
     */
    fun initGift() {
        GiftResourceManager.loadResources()
        giftPlayer?.clear()
        giftPlayer = PGiftPlay(findViewById<SpineControlView>(R.id.messageSpineView))
        val wallView = findViewById<IMGiftWallView>(R.id.messageListGiftWallView)
        // When a gift is sent from the wall, the strategy pulls new messages and the sent gift
        // plays locally; incoming gifts are played instead by hasNewMessage.
        val pGiftWall = object : PGiftWall(30000, wallView, wallView,
                success = {
                    messageStrategy?.pullNewMessages()
                    giftPlayer?.play(it.msg.toGiftBean())
                }) {

            // A relayout of the container runs the layout listener set in runInitViews, which
            // moves the extra views above the wall.
            override fun onVisibilityChanged(isShow: Boolean) {
                findViewById<FrameLayout>(R.id.messageContainer).requestLayout()
            }
        }
        giftWall = pGiftWall

        giftWall?.bindUser(userId)

        findViewById<IMGiftWallView>(R.id.messageListGiftWallView).setPGiftWall(giftWall)
    }

    /**
     * The network tip is shown only while LinkAlertManager reports idle.
     */
    override fun onNetworkDisconnected() {
        if (LinkAlertManager.isIdle()) {
            Logger.d(formatLog("网络中断"))
            ToastUtil.show(resources.getString(com.galleza.deep.R.string.net_tips))
        }
    }

    /**
     * The IME send action and the Enter key both call performClick on the submit view. All text
     * sends therefore go through KeyboardSendOnClick, whose enabled state the text watcher
     * controls.
     */
    fun initKeyboard() {
        findViewById<TextView>(R.id.messageListSubmit).setOnClickListener(KeyboardSendOnClick(this))

        findViewById<AppCompatEditText>(R.id.messageListText).imeOptions = EditorInfo.IME_ACTION_SEND
        findViewById<AppCompatEditText>(R.id.messageListText).setImeActionLabel("发送", EditorInfo.IME_ACTION_SEND)
        findViewById<AppCompatEditText>(R.id.messageListText).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->

            Logger.d(formatLog("OnEditorAction(): $actionId"))
            if (actionId == EditorInfo.IME_ACTION_SEND) {

                findViewById<TextView>(R.id.messageListSubmit).performClick()
                return@OnEditorActionListener true
            }
            false
        })

        findViewById<AppCompatEditText>(R.id.messageListText).setOnKeyListener(View.OnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                findViewById<TextView>(R.id.messageListSubmit).performClick()
                return@OnKeyListener true
            }
            false
        })
        findViewById<AppCompatEditText>(R.id.messageListText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {

            }

            // Submit is enabled only for non-blank text. Input longer than 140 characters is cut
            // back to 140; for example, pasting 150 shows the toast and delete(140, 150) keeps the
            // first 140.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrBlank()) {
                    findViewById<TextView>(R.id.messageListSubmit).isEnabled = false
                } else {
                    findViewById<TextView>(R.id.messageListSubmit).isEnabled = true
                    val length = s.length
                    if (length > 140) {
                        // The watcher is removed around the delete because deleting edits the text
                        // and would otherwise call this method again.
                        findViewById<AppCompatEditText>(R.id.messageListText).removeTextChangedListener(this)
                        ToastUtil.show("最多输入140个字符")
                        s.delete(140, length)
                        findViewById<AppCompatEditText>(R.id.messageListText).addTextChangedListener(this)
                    }
                }
                // Whitespace and control characters at each end are trimmed. A sticker search
                // starts only for input of 1 to 5 characters, and longer input leaves the strip as
                // it is.
                val input = findViewById<AppCompatEditText>(R.id.messageListText).text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(input)) {
                    emotionAdapter.setData(arrayListOf())
                    findViewById<RecyclerView>(R.id.messageEmotionList).visibility = View.GONE
                } else {
                    if (emotionSearchPresenter != null && input.length <= 5) {
                        emotionSearchPresenter!!.search(input)
                    }
                }

            }

        })

        findViewById<ImageView>(R.id.messageListAlbum).setOnClickListener {
            pickAlbum()
        }

        findViewById<ImageView>(R.id.messageListLink).setOnClickListener(KeyboardLinkOnClick(this))

        findViewById<ImageView>(R.id.messageListCamera).setOnClickListener {
            pickCamera()
        }

        findViewById<ImageView>(R.id.messageListGift).setOnClickListener {
            showGiftWall()
        }
        findViewById<EmojiconView>(R.id.messageListEmojiView).apply {
            setOnEmojiconBackspaceClickedListener(object : EmojiconView.OnEmojiconBackspaceClickedListener {
                override fun onEmojiconBackspaceClicked() {
                    EmojiconView.backspace(findViewById<AppCompatEditText>(R.id.messageListText))
                }
            })
            setOnEmojiconClickedListener(object : EmojiconView.OnEmojiconClickedListener {
                override fun onEmojiconClicked(emojicon: Emojicon) {
                    EmojiconView.input(findViewById<AppCompatEditText>(R.id.messageListText), emojicon)
                }
            })
        }
        findViewById<KPSwitchPanelRelativeLayout>(R.id.messageListSoftInputLayout).setIgnoreRecommendHeight(true)
        findViewById<ImageView>(R.id.messageListEmoji).setOnClickListener { emoji ->
            // Toggles between the emoji panel and the soft keyboard
            emoji.isSelected = !emoji.isSelected
            val panel = findViewById<KPSwitchPanelRelativeLayout>(R.id.messageListSoftInputLayout)
            // A selected emoji button shows the emoji panel; otherwise the soft keyboard comes
            // back with the text field as its target.
            if (emoji.isSelected) {
                KPSwitchConflictUtil.showPanel(panel)
            } else {
                KPSwitchConflictUtil.showKeyboard(panel, findViewById<AppCompatEditText>(R.id.messageListText))
            }
        }
        // Records the keyboard state in the shared holder and relayouts the panel. Opening the
        // keyboard deselects the emoji button because panel and keyboard are not shown together,
        // and closing it hides the sticker strip.
        setKeyboardListener { open ->
            KeyboardStateHolder.setShowing(open)
            findViewById<KPSwitchPanelRelativeLayout>(R.id.messageListSoftInputLayout).requestLayout()
            if (open) {
                findViewById<ImageView>(R.id.messageListEmoji).apply {
                    isSelected = false
                }
            }

            if (!open) {
                hideEmotionList()
            }
        }
    }

    /**
     * A blank path means the camera produced no picture, so only a retry toast is shown.
     */
    override fun onPictureToken(path: String) {
        Logger.d(formatLog(path))
        if (path.isBlank()) {
            ToastUtil.show("拍照出现错误，请重试")
            return
        }
        // Runs on the IO dispatcher and is cancelled together with this activity
        LifecycleJobs.bind(GlobalScope.launch(Dispatchers.IO) {
            messageStrategy?.sendPicture(path)
        }, this)
    }

    /**
     * Sets up the message list and its adapter, which gets the peer id when it is built.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initRecyclerView() {
        // A zero change duration makes item updates apply without a cross-fade.
        findViewById<RecyclerView>(R.id.messageListContent).itemAnimator?.setChangeDuration(0L)
        findViewById<RecyclerView>(R.id.messageListContent).layoutManager = layoutManager
        messageAdapter = IMMessageAdapter(userId, this) {
            messageStrategy?.loadMoreMessages()
        }
        findViewById<RecyclerView>(R.id.messageListContent).adapter = messageAdapter

        // A null state from the base class is passed on as 0.
        getStateLiveData().observeForever(Observer {
            messageAdapter?.updateState(it ?: 0)
        })

        // Any press or drag on the list closes the keyboard and panel; returning false lets the
        // list still scroll.
        findViewById<RecyclerView>(R.id.messageListContent).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN ||
                        event.action == MotionEvent.ACTION_MOVE) {
                    hideKeyboardPanel()
                }
                return false
            }
        })
    }

    /**
     * Removes this activity's observers from the previous peer's LiveData first, so after
     * onNewIntent the old peer's emissions cannot overwrite the title.
     */
    fun initTitleLayout() {
        usrModelLiveData?.let {
            it.removeObservers(this)
        }
        intimacyLiveData?.let {
            it.removeObservers(this)
        }
        // Each emission for the peer sets the avatar and the name, with line breaks stripped and
        // "用户" plus the id when it is blank. It then re-runs observeMessage and hides the
        // first-chat banner for official peers.
        usrModelLiveData = UserModelRepositoryGlue.user(userId).observeUser(this, Observer { wrapper ->
            wrapper?.user?.let { user ->
                findViewById<SafetySimpleDraweeView>(R.id.messageListOtherAvatar).loadAvatar(user.portrait, user.gender)

                val name: String = user.nick.stripLineBreaks()
                if (!name.isBlank()) {
                    findViewById<TextView>(R.id.messageListName).text = name
                } else findViewById<TextView>(R.id.messageListName).text = "用户$userId"

                observeMessage()
                updateFirstChatVisibility(user.official == 1)
            }
        })

        // Intimacy between the own user and this peer drives whether the heart-beat header or the
        // plain name is shown.
        intimacyLiveData = UserModelRepositoryGlue.myUser().observeIntimacy(userId, this, Observer { wrapper ->
            intimacyValue = wrapper?.intimacy ?: 0
            updateIntimacyLayout()
        })
    }

    /**
     * Observes a single unread count over four contact types and shows the unread badge in the
     * title bar.
     */
    fun observeUnread() {
        ImCenter.unreadCount(
                // 普通
                ConversationContactType.NORMAL,
                // 招呼
                ConversationContactType.TEASE,
                // c2c系统
                ConversationContactType.SYSTEM,
                // 家族
                ConversationContactType.FAMILY).observe(this, Observer {
            // Shown while any of these conversations is unread, hidden once none is.
            findViewById<TextView>(R.id.imUnread).visibility = if (it!! > 0) View.VISIBLE else View.GONE
        })
    }

    /**
     * The permission check is passed as a function reference, so the recorder can check, and ask
     * for, the microphone permission itself.
     */
    fun initVoiceRecord() {
        voiceRecord =
                PVoiceRecord(userId, RecordListener(), findViewById<RelativeLayout>(R.id.messageListBottomLayout),
                        findViewById<ImageView>(R.id.messageListVoice), ::hasRecordPermission).also {
                    it.bindSendButton(findViewById<LinearLayout>(R.id.btnSendVoice))
                }
    }

    /**
     * Sends the verification invite for the peer; the last callback dismisses the loading dialog.
     */
    fun inviteVerify() {
        val loadingDialog = IkLoadingDialog.Builder(this).build()
        doAsyncBasic(UserLinkService::class.java, {
            it.inviteVerify(userId)
        }, {
        }, {
        }, {
            loadingDialog.dismiss()
        })
    }

    /**
     * Takes the strategy for the current peer from ImCenter and registers the merge, first-message
     * and after-send callbacks. Each list emission replaces the adapter data and jumps to the last
     * item; for 20 messages it scrolls to position 19, and an empty list causes no scroll.
     */
    fun observeMessage() {
        messageStrategy = ImCenter.getMessageStrategy(userId)
        messageStrategy?.setOnMergeListener(::hasNewMessage)
        messageStrategy?.setOnFirstMessageListener(::onFirstMessage)
        messageStrategy?.setSendMessageBack(sendMessageBack)
        messageStrategy?.messageList()?.observe(this, Observer { list ->
            messageAdapter?.setData(list ?: emptyList())
            val count = messageAdapter?.itemCount ?: 0
            if (count > 0) {
                layoutManager.scrollToPosition(count - 1)
            }
        })
    }

    /**
     * Only UPDATE merges matter here. Every gift or luck gift in the merged list that the peer
     * sent, not the own user, is played, while gifts the own user sends are played by the gift
     * wall's success callback.
     */
    fun hasNewMessage(type: MessageMergeType, list: List<MessageBean>) {
        when (type) {
            MessageMergeType.UPDATE -> {
                list.filter {
                    (it.type == MessageType.GIFT.value || it.type ==
                            MessageType.LUCK_GIFT.value) && !it.isSender
                }.forEach { messageBean ->
                    giftPlayer?.play(messageBean.content.giftContent.toGiftBean())
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns whether RECORD_AUDIO is granted. When it is not and request is true, it also asks
     * for it with request code 1, and it still returns false for this call.
     */
    fun hasRecordPermission(request: Boolean): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (request) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            }
            return false
        }
        return true
    }

    fun hideEmotionList() {
        if (findViewById<RecyclerView>(R.id.messageEmotionList).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.messageEmotionList).visibility = View.GONE
        }
    }

    /**
     * Deselects the emoji button and closes both the panel and the keyboard; any exception from
     * the panel library is ignored.
     */
    fun hideKeyboardPanel() {
        findViewById<ImageView>(R.id.messageListEmoji).isSelected = false
        try {
            KPSwitchConflictUtil.hidePanelAndKeyboard(findViewById<KPSwitchPanelRelativeLayout>(R.id.messageListSoftInputLayout))
        } catch (e: Exception) {
        }
    }

    /**
     * On the first load, plays only one unread plain gift (luck gifts are left out), the one with
     * the highest versionId, with its count forced to 1. For unread gifts with versions 5 and 9,
     * version 9 plays once.
     */
    fun onFirstMessage(list: List<MessageBean>) {
        list.filter {
            it.type == MessageType.GIFT.value && it.hasRead().not()
        }.asSequence().maxByOrNull {
            it.versionId
        }?.content?.giftContent?.toGiftBean()?.let {
            it.num = 1
            giftPlayer?.play(it)
        }

    }

    /**
     * An empty selection sends nothing; otherwise the strategy sends the pictures on the IO
     * dispatcher, in a job bound to this activity.
     */
    fun onImageSubmit(list: List<String>) {
        Logger.d(formatLog(list.toJson2()))
        if (list.isEmpty()) {
            return
        }
        // Runs on the IO dispatcher and is cancelled together with this activity
        LifecycleJobs.bind(GlobalScope.launch(Dispatchers.IO) {
            messageStrategy?.sendPictures(list)
        }, this)
    }

    /**
     * s is the file path and f the duration, truncated by toInt, so 3.8 becomes 3. r reports
     * progress and l receives the send result, and the strategy takes them in the order l, r.
     */
    fun sendVoice(s: String, f: Float, r: (Long, Long, Float, Long) -> Unit,
                  l: (ApiV2MessageSendBean) -> Unit) {
        Logger.d(formatLog("duration: $f, voice: $s"))

        if (!s.isBlank() && FileUtil.exists(s)) {
            messageStrategy?.sendVoice(s, f.toInt(), l, r)
        }
    }

    /**
     * Runs on each onResume. Only one id is sent, so only the first entry of the reply is checked,
     * and a BLACKLIST stat shows the blocked notice.
     */
    fun requestBlock() {
        doAsyncBasic(UserBlackService::class.java, {
            it.getBlackStat(ApiUserBlackStatParam(listOf(userId)))
        }, { result ->
            val stat = result.data?.user?.get(0)?.stat
            if (stat == BlackStat.BLACKLIST.value) {
                showBlockedDialog()
            }
        })
    }

    /**
     * Asks for call prices only when calls are enabled and no one-to-one video screen is showing;
     * an empty item list shows no dialog.
     */
    fun requestLinkFinancial() {
        if (LinkAlertManager.isLinkEnabled() && !VideoLinkOne2OneActivity.isShowing()) {
            doAsyncBasic(UserLinkService::class.java, {
                it.getLinkFinancial(userId)
            }, { result ->
                result.data?.let { bean ->
                    if (bean.items.isEmpty()) {
                        return@let
                    }
                    showLinkDialog(bean.items, bean.showCost())
                }
            })
        }
    }

    /**
     * The content object is built once and returned by the content lambda; when the send finishes,
     * the hint is refreshed.
     */
    fun sendEmotion(content: IMEmotionContent) {
        val content1: IMMessageContent = IMMessageContent(emotionContent = content)
        messageStrategy?.sendMessage(MessageType.EMOTION, { _ ->
            initNewUserPkg()
        }, { _ ->
            content1
        })
    }

    /**
     * Because && binds before ||, the banner is hidden when the own user has gender 1 or when
     * dismissAnyway is set. Otherwise it shows until the preference is marked for this peer and
     * own-user key.
     */
    fun updateFirstChatVisibility(dismissAnyway: Boolean = false) {
        val entity = me
        if (entity != null && entity.gender == 1 || dismissAnyway) {
            findViewById<LinearLayout>(R.id.llFirstChat).apply { visibility = View.GONE }
            return
        }
        findViewById<LinearLayout>(R.id.llFirstChat).apply {
            visibility = if (spFirstChatLimit.isMarked(spFirstChatLimitKey)) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    fun showBlockedDialog() {
        IkAlertDialog.Builder(this).apply {
            setMessage("你已将对方拉黑，发送私信即视为自动解除拉黑")
            setPositiveButton("知道了") { _, _ ->

            }
        }.show()
    }

    /**
     * Launched on the main dispatcher so the dialog can be shown when this method is called from a
     * background thread; resending goes through the gift wall with the same gift and delay flag.
     */
    fun showGiftReSendDialog(gift: GiftBean, delay: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            IkAlertDialog.Builder(this@IMMessageListActivity).apply {
                setMessage("礼物发送失败，是否重新发送")
                setPositiveButton("重新发送") { _, _ ->
                    giftWall?.resend(gift, delay)
                }
            }.show()
        }
    }

    /**
     * Waits 100 ms when the emoji panel or the keyboard may be open, so it can close before the
     * wall appears; otherwise it waits 0 ms.
     */
    fun showGiftWall() {
        val timeout = if (findViewById<ImageView>(R.id.messageListEmoji).isSelected ||
                findViewById<AppCompatEditText>(R.id.messageListText).isFocused) 100L else 0L
        Logger.d(formatLog("emoji=${findViewById<ImageView>(R.id.messageListEmoji).isSelected}" +
                " keyboard=${findViewById<AppCompatEditText>(R.id.messageListText).isFocused}"))
        hideKeyboardPanel()
        lifecycleScope.launch(Dispatchers.Main) {
            delay(timeout)
            giftWall?.show(userId)
        }
    }

    /**
     * With the app config switch on, prices are never shown, whatever showCost says.
     */
    fun showLinkDialog(dataList: List<ApiLinkFinancialItemBean>, showCost: Boolean) {
        if (AppConfigManager.isSwitchOn()) {
            Logger.info("JiaBai showCost set false ")
            MessageLinkAction(this, dataList, false) {
                handleLinkType(it)
            }.show()
        } else {
            MessageLinkAction(this, dataList, showCost) {
                handleLinkType(it)
            }.show()
        }
    }

    /**
     * Releasing the back key closes the panel and keyboard, and the event is still passed on to
     * the normal handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when {
            event.action == KeyEvent.ACTION_UP -> when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    hideKeyboardPanel()
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    fun setCharge(from: String) {
        UserChargeDialog(this, from).show()
    }

    /**
     * Starts the call only under the same conditions that requestLinkFinancial checks.
     */
    fun checkVideoLink(linkType: Int) {
        if (LinkAlertManager.isLinkEnabled() && !VideoLinkOne2OneActivity.isShowing()) {
            handleLinkType(linkType)
        }
    }

    /**
     * 0 starts a call through LinkAlertManager with false as its flag, and 1 starts a video
     * invite; any other value is ignored.
     */
    fun handleLinkType(it: Int) {
        when (it) {
            0 -> {
                LinkAlertManager.startLink(userId, false)
            }
            1 -> {
                startVideoLink()
            }
        }
    }

    /**
     * Both microphone and camera permission are needed; without them it asks for both with request
     * code 2 and sends no invite.
     */
    fun startVideoLink() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // A 5003 error code opens the limit screen, and any other failure toasts its message
            // or the network tip. A success is ignored once the activity is finishing; otherwise
            // data.success picks the next step, and null data falls to the generic failure toast.
            subscribeResult(LinkInviteApi.invite(userId, 1)) { result ->
                if (result.errorCode == 5003) {
                    MaleLimitDialogActivity.Launcher(this, result.errorMessage).start()
                    return@subscribeResult
                }
                if (!result.isSuccess) {
                    ToastUtil.show(if (result.errorMessage.isNullOrBlank())
                        ResourceUtil.getString(com.galleza.deep.R.string.net_tips) else result.errorMessage)
                    return@subscribeResult
                }
                if (!isFinishing && !isDestroyed) {
                    when (result.data?.success) {
                        0 -> {
                            VideoLinkOne2OneActivity.Starter().start(this, userId, 1)
                        }
                        4 -> {
                            MessagePhoneDialog(this, 1, userId).show()
                        }
                        5 -> {
                            ToastUtil.show("金币不足，请先充值哦")
                            // "3" is the source value passed to the charge dialog for this case.
                            setCharge("3")
                        }
                        5003 -> {
                            MaleLimitDialogActivity.Launcher(this, result.errorMessage).start()
                        }
                        else -> {
                            ToastUtil.show(result.data?.failMsg ?: "发起邀请失败")
                        }
                    }
                }
            }
            return
        }
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), 2)
    }

    /**
     * Only an album result where both the request code and the result code equal
     * REQUEST_CODE_ALBUM is handled; the picUrl of each selected item is sent as a picture.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d(formatLog("requestCode: $requestCode, resultCode: $resultCode"))

        when {
            requestCode == REQUEST_CODE_ALBUM && resultCode == REQUEST_CODE_ALBUM -> {
                val files = data?.getParcelableExtra<GalleryResultParam>("select_data")
                files?.selectList?.map { item -> item.picUrl }?.let { imgList ->
                    onImageSubmit(imgList)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Back goes through the title bar's back button, which finishes the activity; the default
     * handling runs only when that view is missing.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.messageListBack) == null) {
            super.onBackPressed()
        } else {
            findViewById<RelativeLayout>(R.id.messageListBack).performClick()
        }
    }

    /**
     * Sizes the status bar spacer, reads the extras, and finishes before any setup when the id is
     * missing or not positive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.galleza.deep.R.layout.activity_message_list)
        findViewById<Space>(R.id.statusBarSpace).layoutParams =
                LinearLayout.LayoutParams(0, StatusBarUtil.getStatusBarHeight(this))
        userId = intent.getIntExtra("id", -1)
        // The "from" extra is required; the non-null assertion throws when it is missing.
        from = intent.getStringExtra("from")!!
        if (userId <= 0) {
            finish()
            return
        }

        VideoManager.startSDKLog()
        // View setup is posted to the decor view, and runInitViews checks again that the activity
        // is not finishing.
        window.decorView.post {
            runInitViews()
        }
    }

    override fun isStatusBarColorTransparent(): Boolean {
        return true
    }

    /**
     * The strategy is released and set to null, so later safe calls on it do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        VideoManager.stopSDKLog()

        voiceRecord?.release()
        voiceRecord = null
        giftPlayer?.release()
        giftPlayer = null

        messageStrategy?.release()
        messageStrategy = null
    }

    /**
     * Re-points the screen at the peer in the new intent, applying the same id and extra rules as
     * onCreate, and re-runs the per-peer setup.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            userId = intent.getIntExtra("id", -1)
            from = intent.getStringExtra("from")!!
            if (userId <= 0) {
                finish()
                return
            }

            initTitleLayout()
            initGift()
            observeUnread()
            initNewUserPkg()

            // Observers are removed from the old strategy before it is dropped, and the adapter is
            // emptied so the old peer's messages are not left on screen until the new list
            // arrives.
            messageStrategy?.messageList()?.removeObservers(this)
            messageStrategy = null
            observeMessage()
            messageAdapter?.setData(emptyList())
        }

        handleIntentAction(intent)
    }

    /**
     * Stops any recording, with exceptions only printed, and clears gift animations. The floating
     * message view is enabled here and disabled in onResume, so it is off only while this screen
     * is in front.
     */
    override fun onPause() {
        super.onPause()
        try {
            voiceRecord?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        giftPlayer?.clear()
        MessageFloatViewManager.setEnabled(true)
    }

    override fun onResume() {
        super.onResume()

        // Checks the block state again each time the screen returns to the front.
        requestBlock()

        alertDialog?.let {
            it.dismiss()
            alertDialog = null
        }

        MessageFloatViewManager.setEnabled(false)
    }

    override fun onStop() {
        super.onStop()

        giftPlayer?.stopPlay()
    }

    /**
     * Order matters. The adapter exists before initTitleLayout, whose user emission runs
     * observeMessage and feeds it; the gift player exists before the first message load can play a
     * gift. The intent action runs last, once the gift wall exists.
     */
    fun runInitViews() {
        if (isFinishing || isDestroyed) return
        initBar()
        initGift()
        initEmotion()
        observeUnread()

        initRecyclerView()
        initVoiceRecord()
        initKeyboard()

        initTitleLayout()

        initNewUserPkg()

        handleIntentAction(intent)

        findViewById<ActivityEntryView>(R.id.activityEntryView).attach(this, false)
        // Keeps the extra views above the input bar, the soft input panel and the gift wall
        findViewById<FrameLayout>(R.id.messageContainer).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, _ ->
            if (bottom <= 0) return@addOnLayoutChangeListener
            val top = findViewById<RelativeLayout>(R.id.messageListBottomLayout).top
            val top2 = if (findViewById<KPSwitchPanelRelativeLayout>(R.id.messageListSoftInputLayout).visibility == View.VISIBLE) {
                findViewById<KPSwitchPanelRelativeLayout>(R.id.messageListSoftInputLayout).top
            } else {
                bottom
            }
            val top3 = if (findViewById<IMGiftWallView>(R.id.messageListGiftWallView).visibility == View.VISIBLE) {
                findViewById<IMGiftWallView>(R.id.messageListGiftWallView).findViewById<TextView>(R.id.tvIntimacy).top
            } else {
                bottom
            }

            val anchor = Math.min(top, Math.min(top2, top3))
            findViewById<LinearLayout>(R.id.extraViewContainer).apply {
                val lp = layoutParams as FrameLayout.LayoutParams
                // Layout params are set only when the margin changes, because setting them starts
                // another layout pass and would run this listener again.
                if (lp.bottomMargin != bottom - anchor) {
                    lp.bottomMargin = bottom - anchor
                    layoutParams = lp
                }
            }

            // When the list can still scroll down, it is idle, and the panel or keyboard is
            // active, it scrolls smoothly to the last message so the newest one stays in view.
            if (bottom > 0 && findViewById<RecyclerView>(R.id.messageListContent).canScrollVertically(1)) {
                val idle = findViewById<RecyclerView>(R.id.messageListContent).scrollState == RecyclerView.SCROLL_STATE_IDLE
                val keyboard = findViewById<ImageView>(R.id.messageListEmoji).isSelected ||
                        findViewById<AppCompatEditText>(R.id.messageListText).isFocused
                val count = messageAdapter?.itemCount ?: 0
                if (idle && keyboard && count > 0) {
                    findViewById<RecyclerView>(R.id.messageListContent).smoothScrollToPosition(count - 1)
                }
            }
        }

        TrackMsgChatShow().apply {
            obj_uid = "$userId"
            from = this@IMMessageListActivity.from
        }.let {
            Trackers.sendTrackData(it)
        }
    }

    /**
     * Shows the intimacy header and hides the name when intimacy is above 0, and the reverse at 0.
     * It returns early when the state is unchanged, so the heart-beat is not started again on
     * every emission.
     */
    fun updateIntimacyLayout() {
        val currentState = intimacyValue > 0
        if (currentState == intimacyVisible) return
        if (currentState) {
            findViewById<ConstraintLayout>(R.id.messageListIntimacyLayout).apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.messageListName).apply {
                visibility = View.INVISIBLE
            }
            heartBeatPlayer.start()
            intimacyVisible = true
        } else {
            findViewById<ConstraintLayout>(R.id.messageListIntimacyLayout).apply {
                visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.messageListName).apply {
                visibility = View.VISIBLE
            }
            heartBeatPlayer.stop()
            intimacyVisible = false
        }
    }

    /**
     * Builds the intent with the "id", "action" and "from" extras that onCreate and
     * handleIntentAction read, with FLAG_ACTIVITY_CLEAR_TOP set.
     */
    class ActivityLauncher(val context: Context, val id: Int, val action: String = "", val from: String = "") {
        fun start() {
            val intent = Intent(context, IMMessageListActivity::class.java).apply {
                putExtra("id", id)
                putExtra("action", action)
                putExtra("from", from)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            context.startActivity(intent)
        }
    }

    companion object {
        /**
         * Used both as the album request code and as the result code expected back from the album.
         */
        private const val REQUEST_CODE_ALBUM = 101
    }

    override fun enableKeyboardListener() = true

    /**
     * A missing extra or a null intent gives the string "null", which matches no case; only
     * "showGifWall" opens the gift wall.
     */
    fun handleIntentAction(intent: Intent?) {
        action = intent?.getStringExtra("action").toString()
        when (action) {
            "showGifWall" -> showGiftWall()
        }
    }

}
