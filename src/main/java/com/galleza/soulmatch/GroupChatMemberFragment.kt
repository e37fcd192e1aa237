/*
 * Shows the online members of a group chat in a pull-to-refresh, paged list. Once the view is
 * created, it reads the gender and liveId arguments. It then wires the SmartRefreshLayout's
 * refresh and load-more gestures to two calls of GroupChatService.getOnlineUsers, and hands the
 * results to the inner adapter. Paging uses the versionId the server returns: a refresh sends 0,
 * and load-more sends the last stored value. When a listener has been set through
 * setUserClickListener, the list acts as a picker: the current user is dropped and a row tap
 * returns that member's UserModel. Otherwise a row tap opens the member's profile, and each row
 * shows a greet or chat button that follows the relation data.
 */
package com.galleza.soulmatch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.http.ApiChatGroupOnlineUsersParam
import com.galleza.soulmatch.http.OnlineUserBean
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.UserRelationWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.repository.utils.asUserModel
import com.galleza.soulmatch.track.PublicChatTeaseTrack
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.setTeaseClickListener
import com.galleza.soulmatch.util.setUserNameColor
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import common.app.core.api.GroupChatService
import com.galleza.common.util.LifeOwner
import common.app.core.repository.user.ext.observeRelation
import app.front.core.repo.live.ext.observeWith
import com.galleza.common.util.AgeUtil
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2 as Logger
import com.galleza.common.util.ViewClickUtils

import androidx.lifecycle.Observer

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_group_chat_member.*
import kotlinx.android.synthetic.main.item_group_chat_member.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GroupChatMemberFragment : BaseFragment(){
    /**
     * Paging cursor from the last response; each load-more request sends it back, and each
     * response overwrites it.
     */
    private var versionId = 0L
    private var liveId: Int = 0
    private var gender = 0
    /**
     * Null means profile mode; non-null switches both the list filtering and the row click
     * behaviour to picker mode.
     */
    private var userClickListener: ((UserModel) -> Unit)? = null
    private val adapter: GroupChatMemberAdapter by lazy { GroupChatMemberAdapter() }

    private lateinit var refreshView: SmartRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_group_chat_member, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bundle.getInt returns 0 for an absent key, so the fallback applies only when the
        // fragment has no arguments at all.
        gender = arguments?.getInt("gender")?:gender
        liveId = arguments?.getInt("liveId")?:liveId
        // The layout's root must be a SmartRefreshLayout, or this cast throws.
        refreshView = view as SmartRefreshLayout
        refreshView.setOnRefreshListener {
            refreshMembers()
        }
        refreshView.setOnLoadMoreListener {
            loadMoreMembers()
        }
        groupChatRecyclerview.adapter = adapter
        groupChatRecyclerview.layoutManager = SafeLinearLayoutManager(context)
        // First page is requested straight away, with no refresh gesture.
        refreshMembers()
    }

    private fun refreshMembers() {
        // The fourth handler only stops the refresh animation; the third and fifth both clear the
        // list and show the empty view.
        reqSupervisorScopeDefaults(GroupChatService::class.java, {
            it.getOnlineUsers(ApiChatGroupOnlineUsersParam(liveId, 0, gender))
        }, { result ->
            val data = result.data
            if (data != null) {
                val users = data.list
                versionId = data.versionId
                // Load-more stays enabled only while the server reports more pages.
                refreshView.setEnableLoadMore(data.hasMore())
                // the member picker leaves the current user out
                val preFist = if (userClickListener != null) {
                    // Keeps every member except the logged-in uid; for example, [A, me, B] becomes
                    // [A, B].
                    val toMutableList = users.flatMap {
                        if (it.user.id != UserManager.ins().uid) {
                            listOf(it)
                        } else {
                            emptyList()
                        }
                    }.toMutableList()
                    toMutableList
                } else {
                    users
                }

                adapter.replaceItems(preFist)
                // In picker mode the empty view also shows when the current user was the only
                // member online.
                groupChatEmptyView.visibility = if (preFist.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
            }
        }, {
            adapter.replaceItems(emptyList())
            groupChatEmptyView.visibility = View.VISIBLE
        }, {
            refreshView.finishRefresh(0)
        }, {
            adapter.replaceItems(emptyList())
            groupChatEmptyView.visibility = View.VISIBLE
        })
    }

    private fun loadMoreMembers() {
        reqSupervisorScopeDefaults(GroupChatService::class.java, {
            // Sending the stored versionId asks for the page after the last one received.
            it.getOnlineUsers(ApiChatGroupOnlineUsersParam(liveId, versionId, gender))
        }, { result ->
            val data = result.data
            if (data != null) {
                var users = data.list
                refreshView.setEnableLoadMore(data.hasMore())
                versionId = data.versionId
                if (userClickListener != null) {
                    users = users.flatMap {
                        if (it.user.id != UserManager.ins().uid) {
                            listOf(it)
                        } else {
                            emptyList()
                        }
                    }.toMutableList()
                }
                // Pages are appended as received, with no check for members already in the list.
                adapter.appendItems(users)
            }
        }, complete = {
            refreshView.finishLoadMore()
        })
    }

    /**
     * The listener is read when each response arrives, so pages loaded before this call keep the
     * current user.
     */
    fun setUserClickListener(callBack: (UserModel) -> Unit) {
        this.userClickListener = callBack
    }


    /**
     * Keeps its own copy of the members and reads the fragment's listener at bind time.
     */
    inner class GroupChatMemberAdapter : RecyclerView.Adapter<GroupChatMemberViewHolder>() {
        private val items: ArrayList<OnlineUserBean> = ArrayList()

        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupChatMemberViewHolder {
            return GroupChatMemberViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_group_chat_member,
                            parent, false))
        }

        override fun onBindViewHolder(holder: GroupChatMemberViewHolder, position: Int) {
            // A detached row is not bound here; onViewAttachedToWindow binds it later, so each
            // attach binds the row again.
            if (!holder.itemView.isAttachedToWindow) return
            onViewAttachedToWindow(holder)
        }

        override fun onViewAttachedToWindow(holder: GroupChatMemberViewHolder) {
            // adapterPosition can be -1 or stale during layout changes; the range check skips
            // binding in that case.
            if (holder.adapterPosition in 0 until itemCount) {
                items[holder.adapterPosition].let { bean ->
                    holder.bind(bean, this@GroupChatMemberFragment.userClickListener)
                }
            }
        }

        fun replaceItems(list: List<OnlineUserBean>) {
            items.clear()
            items.addAll(list)
            // Whole list is redrawn, since old and new items are not compared.
            notifyDataSetChanged()
        }

        fun appendItems(list: List<OnlineUserBean>) {
            val positionStart = this.items.size
            items.addAll(list)
            // Example: 20 items plus a page of 10 notifies an insertion at position 20 with a
            // count of 10.
            notifyItemRangeInserted(positionStart, list.size)
        }
    }

    inner class GroupChatMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Serves as the owner for this row's observers; the relation observer is also stored in it
         * under the key "relations".
         */
        private val binding = LifeOwner(itemView)

        fun bind(bean: OnlineUserBean, listener: ((UserModel) -> Unit)?) {
            val id = bean.user.id
            // Fetches the full profile by uid and redraws the row on each emission; a null wrapper
            // or user leaves the row as it is.
            UserModelRepositoryGlue.getUserByUid(id)
                .observeWith(binding, object : Observer<UserModelWrapper> {
                    override fun onChanged(result: UserModelWrapper?) {
                        result?.user?.let {
                            itemView.groupChatAvatar.loadAvatar(it.portrait, it.gender)
                            // Nick is cut to 10 characters for an authenticated VIP, and to 12
                            // otherwise.
                            itemView.groupChatName.text = it.nick.ellipsize(if ((it.authentication == 1) && it.isVip()) 10 else 12)
                            itemView.groupChatName.setUserNameColor(it.isVip())
                            itemView.groupChatMedal.setUser(it.asUserModel())
                            val birth = it.birth
                            // A blank birth string, or one under 10 characters, shows "18"; a
                            // value like "1995-06-01" has 10 characters and is parsed.
                            itemView.groupChatAge.text = if (birth.isBlank() || birth.length < 10) {
                                "18"
                            } else {
                                val age = AgeUtil.parseBirthday(birth)
                                AgeUtil.getAge(age).toString()
                            }
                            // Only gender 1 gets the male style; every other value, 0 included,
                            // gets the female style.
                            if (it.gender != 1) {
                                itemView.groupChatGenderAndAge.setBackgroundResource(R.drawable.shape_timeline_item_female)
                                itemView.groupChatGender.setImageResource(R.drawable.ic_voice_card_feed_item_gender_female)
                            } else {
                                itemView.groupChatGenderAndAge.setBackgroundResource(R.drawable.shape_timeline_item_male)
                                itemView.groupChatGender.setImageResource(R.drawable.ic_voice_card_feed_item_gender_male)
                            }
                        }
                    }

                })
            // Picker mode hides the greet button and passes the list's own user object, not the
            // profile fetched above.
            if (listener != null) {
                itemView.groupChatTease.visibility = View.INVISIBLE
                itemView.setOnClickListener { view ->
                    if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
                    // Runs the callback on the main thread and ties the job to the clicked view.
                    val job = GlobalScope.launch(Dispatchers.Main) { listener(bean.user) }
                    CoroutineViewBinder.bindToView(job, view)
                }
            } else {
                itemView.setOnClickListener { view ->
                    if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
                    val job = GlobalScope.launch(Dispatchers.Main) {
                        // Opens the profile of the row's uid.
                        UserInfoActivity.Builder(view.context, id).start()
                    }
                    CoroutineViewBinder.bindToView(job, view)
                }
                // Other members get the greet button; the logged-in user's row shows the self
                // marker instead.
                if (id != UserManager.ins().uid) {
                    itemView.groupChatTease.visibility = View.VISIBLE
                    itemView.groupChatSelf.visibility = View.INVISIBLE
                    binding.put("relations", UserModelRepositoryGlue.userRelation
                        .observeRelation(id, binding, object : Observer<UserRelationWrapper> {
                            override fun onChanged(result: UserRelationWrapper?) {
                                result?.let {
                                    val targetId = it.relation.targetId
                                    // Drops relation updates that belong to a different target
                                    // than this row's uid.
                                    if(targetId!=id) return
                                    updateTease(id, it.relation.greet)
                                }
                            }
                        }))
                } else {
                    itemView.groupChatTease.visibility = View.INVISIBLE
                    itemView.groupChatSelf.visibility = View.VISIBLE
                }
            }
        }

        private fun updateTease(userId: Int, greet: Int) {
            // Greet value 1 turns the button into a chat entry that opens the message screen; any
            // other value shows the tease action.
            if (greet == 1) {
                itemView.groupChatTeaseIcon.setImageResource(R.mipmap.tease_icon_im)
                itemView.groupChatTeaseText.text = "私聊"
                itemView.groupChatTease.setBackgroundResource(R.drawable.chat_switch_button)
                itemView.groupChatTease.setOnClickListener { view ->
                    if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
                    val job = GlobalScope.launch(Dispatchers.Main) {
                        // Launched on the main thread and bound to the clicked view, like the row
                        // clicks.
                        IMMessageListActivity.ActivityLauncher(view.context, userId).start()
                    }
                    CoroutineViewBinder.bindToView(job, view)
                }
            } else {
                itemView.groupChatTeaseIcon.setImageResource(R.mipmap.tease_icon_package)
                itemView.groupChatTeaseText.text = "搭讪"
                itemView.groupChatTease.setBackgroundResource(R.drawable.tease_switch_button)
                // Click handler for the tease action; it sends a hello to the user, then records
                // the event.
                itemView.groupChatTease.setTeaseClickListener(userId) { _, _ ->
                    Logger.d(formatLog("tease click"))
                    // The hello goes through the shared relation repository, and the relation
                    // observer above redraws this button from its updates.
                    UserModelRepositoryGlue.userRelation
                        .sayHello(userId)
                    // Tracking runs on the IO dispatcher, and its exceptions are swallowed, so a
                    // failed send does not affect the tap.
                    GlobalScope.launch(Dispatchers.IO) {
                        try {
                            PublicChatTeaseTrack(userId.toString()).send()
                        } catch (e: Exception) {
                        }
                        GlobalScope.launch(Dispatchers.Main) {
                        }
                    }
                }
            }

        }

    }
}
