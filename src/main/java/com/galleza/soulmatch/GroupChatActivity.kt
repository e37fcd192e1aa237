/*
 * Connects the shared group-chat screen to one live room's view model. The room id comes from the
 * intent, and the message, gift and @-count streams the base screen watches are the view model's
 * LiveData. A sent message is handed to the view model's message strategy when there is one. In
 * onCreate, the title, back bar and red-packet handler are wired before the room info is
 * requested. The companion lets outside helpers reach the emotion search, the emotion panel and
 * mention insertion.
 */
package com.galleza.soulmatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.emotion.IMEmotionSearchPresenter
import com.galleza.soulmatch.family.red_package.RedPackageOpenDialog
import com.galleza.soulmatch.model.GroupChatViewModel
import com.galleza.soulmatch.util.toJson2
import com.quavatro.ingkee.common.plugin.model.UserModel
import core.app.chat.emotion.EmotionAdapter

/** The public group chat of live room `liveId`: its messages, sending, and its online members behind "@". */
class GroupChatActivity : BaseGroupChatActivity() {

    private val viewModel: GroupChatViewModel by viewModels(GroupChatViewModelFactoryProvider)

    fun viewModel() = viewModel

    /** The room this screen is in. */
    fun getLiveInfo(): GroupChatViewModel = viewModel

    override fun getChatLiveId(): Int = viewModel.liveId

    override fun createTextWatcher(): TextWatcher = GroupChatTextWatcher(this)

    override fun messages(): LiveData<List<GroupChatBean>> = viewModel.messages

    override fun giftMessages(): LiveData<GroupChatBean?> = viewModel.giftMessage

    override fun atCount(): LiveData<Int> = viewModel.atNum

    override fun onMessageSent(message: GroupChatBean) {
        // If the view model has no message strategy yet, the sent message is not added anywhere.
        viewModel.messageStrategy?.addMessage(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate so that anything the base screen reads through
        // getChatLiveId during its own setup already sees the room. It is -1 when the intent
        // carries no "liveId".
        viewModel.liveId = intent.getIntExtra("liveId", -1)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.groupChatTitle).setOnClickListener(GroupChatClickListener(this))
        getBarView().setOnClickListener { finish() }
        // A red packet's tap opens it; the packet's state its detail tells is kept on the message for the next tap.
        setOpenRedPackClickHandler { message ->
            RedPackageOpenDialog.showOpened(this, viewModel.liveId, message) { pack ->
                message.content = message.typedContent.apply { redPackContent = pack }.toJson2()
            }
        }
        viewModel.reqInfo()
    }

    /**
     * This puts the room id under the same "liveId" key that onCreate reads back.
     */
    class Launcher(private val context: Context, private val liveId: Int) {
        fun start() = context.startActivity(Intent(context, GroupChatActivity::class.java).putExtra("liveId", liveId))
    }

    companion object {
        fun getEmotionSearchAdapter(activity: GroupChatActivity): EmotionAdapter = activity.emotionAdapter

        fun getEmotionSearchPresenter(activity: GroupChatActivity): IMEmotionSearchPresenter? =
            activity.emotionSearchPresenter

        fun onAtInput(activity: GroupChatActivity) = activity.hideEmotionPanel()

        fun insertAtUser(activity: GroupChatActivity, user: UserModel) = activity.insertMention(user)
    }
}
