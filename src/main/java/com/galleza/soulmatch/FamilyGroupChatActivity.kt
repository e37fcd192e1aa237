/*
 * Runs a family's group chat screen on top of the shared group-chat base activity: Launcher packs
 * the family info and id into the intent, onCreate unpacks them into groupInfo and the view model,
 * and the base class's hooks are answered from that view model's LiveData. Nested listener classes
 * hold the activity and call back into it: avatar taps fetch permissions before choosing a menu or
 * a card, and the apply entry, red packets and gift receiver picking are wired up the same way.
 * The loading dialog shown in onCreate stays up until the view model's onForceDismissLoading emits
 * a non-null value.
 */
package com.galleza.soulmatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.soulmatch.emotion.IMEmotionSearchPresenter
import com.galleza.soulmatch.family.http.ApiChatGroupFamilyGroupInfo
import com.galleza.soulmatch.model.FamilyGroupChatViewModel
import com.galleza.soulmatch.presenter.GroupChatGiftWallPresenter
import com.quavatro.ingkee.common.plugin.model.UserModel
import core.app.chat.emotion.EmotionAdapter
import android.widget.LinearLayout
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.family.apply.FamilyApplyListActivity
import com.galleza.soulmatch.family.http.ApiChatGroupMemberPermissionParams
import com.galleza.soulmatch.family.http.ChatGroupMemberPermissionBean
import com.galleza.soulmatch.family.red_package.RedPackageOpenDialog
import com.galleza.soulmatch.http.GiftSendBean
import com.galleza.soulmatch.util.reqViewModelScope
import com.galleza.soulmatch.view.GiftWallTopView
import com.galleza.soulmatch.view.GroupChatGiftWallView
import com.galleza.soulmatch.view.SelectGiftReceiverDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.CoroutineViewBinder
import app.chatgroup.api.ChatGroupService
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.DialogUtil as DialogUtils
import com.cynorex.network.ApiResult

/**
 * Family group panel.
 */
class FamilyGroupChatActivity : BaseGroupChatActivity() {

    /**
     * Built through FamilyGroupChatViewModelFactoryLambda; the nested listener classes reach it
     * through viewModel().
     */
    val viewModel: FamilyGroupChatViewModel by viewModels(FamilyGroupChatViewModelFactoryLambda)

    fun viewModel() = viewModel

    /** The family chat entered ([Launcher]). */
    lateinit var groupInfo: ApiChatGroupFamilyGroupInfo.GroupInfo

    /**
     * Reads the lateinit groupInfo, so calling it before onCreate has assigned groupInfo throws.
     */
    val familyId: Int get() = groupInfo.familyId

    override fun getChatLiveId(): Int = viewModel.liveId

    override fun groupName(): String = groupInfo.name

    override fun createTextWatcher(): TextWatcher = FamilyGroupChatTextWatcher(this)

    override fun messages(): LiveData<List<GroupChatBean>> = viewModel.messages

    override fun onMessageSent(message: GroupChatBean) {
        // When messageStrategy is null the sent message is not added to the view model.
        viewModel.messageStrategy?.addMessage(message)
    }

    override fun giftMessages(): LiveData<GroupChatBean?> = viewModel.giftMessage

    override fun atCount(): LiveData<Int> = viewModel.atNum

    override fun memberMenuListener(msg: GroupChatBean, muted: Boolean): IkBottomSheetDialog.OnItemClickListener =
        OtherAvatarClickListener(this, msg, muted)

    /**
     * groupInfo and the view model fields are filled before super.onCreate, so overrides such as
     * groupName() or getChatLiveId() read by the superclass's onCreate already see this family's
     * values instead of an unset lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val fid = intent.getIntExtra(EXTRA_FID, 0)
        groupInfo = intent.getSerializableExtra(EXTRA_INFO) as? ApiChatGroupFamilyGroupInfo.GroupInfo
            ?: ApiChatGroupFamilyGroupInfo.GroupInfo().apply { liveId = fid; familyId = fid }
        viewModel.liveId = groupInfo.liveId
        // Taken from the intent's fid, not from groupInfo.familyId, so the two can differ when a
        // serialized info is passed.
        viewModel.familyId = fid
        viewModel.familyName = groupInfo.name
        viewModel.interval = groupInfo.sendInterval
        viewModel.first = groupInfo.first
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.groupChatTitle).text = groupInfo.name
        // true shows the apply entry; false makes it INVISIBLE, keeping its layout space.
        viewModel.apply.observe(this) {
            findViewById<LinearLayout>(R.id.groupChatApplyLayout).visibility = if (it) View.VISIBLE else View.INVISIBLE
        }
        // Stays visible until LoadingDismissCallback sees a non-null value on
        // onForceDismissLoading.
        DialogUtils.show(loading)
        viewModel.reqInfo()
    }

    /** Opens family [fid]'s chat ([info] as entered; null: the family's id is its chat's). */
    class Launcher(private val context: Context, private val info: ApiChatGroupFamilyGroupInfo.GroupInfo?, private val fid: Int) {
        fun start() = context.startActivity(
            Intent(context, FamilyGroupChatActivity::class.java).putExtra(EXTRA_INFO, info).putExtra(EXTRA_FID, fid)
        )
    }

    /**
     * Static-style entry points that let other classes reach this activity's members through an
     * instance they already hold.
     */
    companion object {
        private const val EXTRA_INFO = "info"
        private const val EXTRA_FID = "fid"

        fun hideEmotionPanel(activity: FamilyGroupChatActivity) = activity.hideEmotionPanel()

        fun insertMention(activity: FamilyGroupChatActivity, user: UserModel) = activity.insertMention(user)

        fun getEmotionAdapter(activity: FamilyGroupChatActivity): EmotionAdapter = activity.emotionAdapter

        fun getEmotionPresenter(activity: FamilyGroupChatActivity): IMEmotionSearchPresenter? = activity.emotionSearchPresenter

        fun getGiftWallPresenter(activity: FamilyGroupChatActivity): GroupChatGiftWallPresenter? =
            activity.findViewById<GroupChatGiftWallView>(R.id.chatListGiftWallView)?.presenter

        /** Asks before muting [bean]'s sender. */
        fun showConfirmForbiddenMemberDialog(activity: FamilyGroupChatActivity, bean: GroupChatBean) {
            // The positive button passes the message to ConfirmForbiddenClickListener; the
            // negative button has no listener.
            IkAlertDialog.Builder(activity).setMessage("确定禁言${bean.sendUser.nick}吗？")
                .setPositiveButton("确定", ConfirmForbiddenClickListener(activity, bean))
                .setNegativeButton("取消", null).create().show()
        }
    }

    /**
     * Opens the red packet dialog for a tapped message, passing the chat's liveId as packetType
     * and a RedPackageDetailLambda for the same message as the open callback.
     */
    class OpenRedPackClickHandler(private val activity: FamilyGroupChatActivity) : (GroupChatBean) -> Unit {
        override fun invoke(message: GroupChatBean) {
            RedPackageOpenDialog.showOpened(
                activity = activity,
                packetType = activity.viewModel().liveId,
                bean = message,
                openCallback = RedPackageDetailLambda(activity, message)
            )
        }
    }

    /**
     * The superclass's listeners are set first, then the bar, the list and the gift controls in
     * that order.
     */
    override fun initListeners(barView: View) {
        super.initListeners(barView)

        initBar()

        initRecyclerView()

        initGift()
    }

    private fun initBar() {
        getBarView().setOnClickListener {
            // Repeated fast taps are dropped, so one tap closes the screen once.
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                finish()
            }
            // The finish job is handed to CoroutineViewBinder together with the tapped view.
            CoroutineViewBinder.bind(job, it)
        }
    }

    private fun initRecyclerView() {
        setAvatarClickHandler(AvatarClickHandler(this))
        setOpenRedPackClickHandler(OpenRedPackClickHandler(this))
        findViewById<LinearLayout>(R.id.groupChatApplyLayout).setOnClickListener(ApplyEntryClickListener(this))
        // LoadingDismissCallback gets the loading dialog opened in onCreate.
        viewModel().onForceDismissLoading.observe(this, LoadingDismissCallback(loading))
    }

    private fun initGift() {
        // Gift sending opens the receiver picker, and sent gifts are reported to GiftSentCallback.
        sendGiftClickListener = ShowGiftReceiverSelector(this)
        setOnGiftSentListener(GiftSentCallback)
    }

    private class LoadingDismissCallback(private val loading: IkLoadingDialog) : (Boolean?) -> Unit {
        override fun invoke(autoDismiss: Boolean?) {
            // Both true and false dismiss the dialog; only null is ignored.
            if (autoDismiss != null) {
                DialogUtils.dismiss(loading)
            }
        }
    }

    object GiftSentCallback : (GiftSendBean) -> Unit {
        override fun invoke(it: GiftSendBean) {
        }
    }

    private class ShowGiftReceiverSelector(private val activity: FamilyGroupChatActivity) : () -> Unit {
        override fun invoke() {
            // The picked users are pushed into the gift wall view when the dialog returns its
            // selection.
            val dialog = SelectGiftReceiverDialog(activity = activity, liveId = activity.getChatLiveId(), from = 1) { msg ->
                activity.findViewById<GroupChatGiftWallView>(R.id.chatListGiftWallView).setUsers(msg)
            }
            val giftWallView = activity.findViewById<GroupChatGiftWallView>(R.id.chatListGiftWallView)
            // Users already chosen on the gift wall's top view are preselected in the dialog.
            dialog.selectUsers = giftWallView.findViewById<GiftWallTopView>(R.id.giftWallTopView).getSelectUsers()
            dialog.show()
        }
    }

    class ApplyEntryClickListener(private val activity: FamilyGroupChatActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            if (ViewClickUtils.isFastClick(view)) {
                return
            }
            // Opens the apply list for this chat's liveId and then hides the entry, so it stays
            // hidden until apply emits true again.
            val job = GlobalScope.launch(Dispatchers.Main) {
                FamilyApplyListActivity.Builder(activity)
                        .start(activity.viewModel().liveId, null)
                activity.findViewById<LinearLayout>(R.id.groupChatApplyLayout)
                        .apply { visibility = View.INVISIBLE }
            }
            CoroutineViewBinder.bind(job, view)
        }
    }

    class AvatarClickHandler(private val activity: FamilyGroupChatActivity) : (GroupChatBean) -> Unit {
        override fun invoke(msg: GroupChatBean) {
            Logger2.d(formatLog("GroupChatAdapter.onAvatarClick(): msgId: ${msg.msgId}"))
            // Missing data falls back to role 127 for both sides, which is outside 1..3, so a
            // failed lookup body shows the card. Example: userRole 1, memberRole 3 opens the menu;
            // userRole 2, memberRole 2 shows the card; isForbidden 1 passes muted = true.
            val callback = { res: ApiResult<ChatGroupMemberPermissionBean> ->
                val userRole = res.data?.userFamilyPermission?.role ?: 127
                val memberRole = res.data?.memberFamilyPermission?.role ?: 127
                val isMemberForbidden = (res.data?.memberFamilyPermission?.isForbidden ?: 0) == 1
                // Only roles 1..3 ranked above the member get the member menu
                if (userRole in 1..3 && userRole < memberRole) {
                    activity.showMemberMenu(msg, true, isMemberForbidden)
                } else {
                    activity.showMemberCard(msg)
                }
            }
            // Called before the permission request is started.
            activity.prepareMemberAction()
            // Every path reaches a view: success goes through the role check, failure shows the
            // card, and onCreated with a null argument also shows the card.
            activity.reqViewModelScope(
                    clazz = ChatGroupService::class.java,
                    request = {
                        it.fetchMemberPermission(
                                ApiChatGroupMemberPermissionParams(
                                        activity.getChatLiveId(),
                                        msg.senderId()
                                )
                        )
                    },
                    onSuccess = callback,
                    onFailure = {
                        activity.showMemberCard(msg)
                    },
                    onCreated = {
                        if (it == null) {
                            activity.showMemberCard(msg)
                        }
                    }
            )
        }
    }
}
