/*
 * Shows a bottom-sheet dialog listing the members of one family's group chat, loaded page by page
 * from ChatGroupService. The first page is flattened into one list with a label row before each
 * non-empty section: the owner, the deputies, the elders and the plain members. Later pages only
 * append plain members. Role changes and removals go through a confirmation dialog or a delete
 * dialog, and then update the list. The shared roleChanged flag makes onDestroy clear the family
 * repository cache for this familyId once the dialog goes away.
 */
package com.galleza.soulmatch.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.util.UserManager
import com.galleza.common.util.ScreenUtil
import com.galleza.common.util.StatusBarUtil
import com.galleza.soulmatch.MedalView
import com.galleza.soulmatch.R
import com.galleza.soulmatch.UserInfoActivity
import app.chatgroup.api.ChatGroupService
import com.galleza.soulmatch.family.bean.FamilyMember
import com.galleza.soulmatch.family.details.FamilyDelMemberDialog
import com.galleza.soulmatch.family.http.ApiChatGroupMemberPermissionParams
import com.galleza.soulmatch.family.http.ApiChatGroupSetRoleParams
import com.galleza.soulmatch.repository.family.glue.FamilyModelRepositoryGlue
import com.galleza.common.util.AgeUtil
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.galleza.soulmatch.util.setUserNameColor
import com.galleza.soulmatch.util.stripLineBreaks
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class FamilyGroupChatMemberListDialog(
    activity: FragmentActivity,
    private val familyId: Int,
    val userClickListener: ((UserModel) -> Unit)?
) : BottomBaseDialog(activity) {

    /**
     * One adapter instance is shared by the RecyclerView, the network callbacks and the delete
     * callback, so every list change goes through it.
     */
    private val adapter = MemberAdapter()

    /**
     * Holds the 1-based page number of the last requested page. refresh resets it to 1 and
     * loadMore moves it forward.
     */
    private var page = 1

    /**
     * Set only after a role change or a deletion succeeds. onDestroy reads it to decide whether
     * the cached family data must be dropped.
     */
    private var roleChanged = false

    /**
     * Starts at 127, the same value showRoleChangeConfirm treats as "no role". loadFamilyRole
     * writes the server's value here, and refresh writes 1 when the current user is the creator.
     */
    private var currentRole = 127

    /**
     * Touches outside the sheet do not dismiss it; only the back button does.
     */
    override fun isTouchOutsideDismissible(): Boolean = false

    override fun setupContent(parent: FrameLayout) {
        View.inflate(parent.context, com.galleza.deep.R.layout.dialog_family_group_chat_mamber_list, parent)
        // 返回
        parent.findViewById<ImageView>(R.id.back).setOnClickListener {
            dismissAllowingStateLoss()
        }
        parent.findViewById<RecyclerView>(R.id.groupChatRecyclerview).apply {
            layoutManager = LinearLayoutManager(this@FamilyGroupChatMemberListDialog.context)
            adapter = this@FamilyGroupChatMemberListDialog.adapter
        }
        val refreshLayout = parent.findViewById<SmartRefreshLayout>(R.id.groupChatRefreshLayout)
        refreshLayout.apply {
            setOnRefreshListener {
                this@FamilyGroupChatMemberListDialog.refresh()
            }
            setOnLoadMoreListener {
                loadMore()
            }
        }
        // Starts the role request and the first page request as soon as the views are wired.
        loadInitialData()
        parent.findViewById<ErrorView>(R.id.groupChatMemberErrorView).apply {
            // Retry hides the error view and repeats a full first-page load. If that load fails
            // with an empty list again, the complete callback shows the error view again.
            findViewById<TextView>(R.id.errorRetry).setOnClickListener {
                refresh()
                visibility = View.GONE
            }
        }
    }

    fun openUserInfo(userId: Int) {
        UserInfoActivity.Builder(requireContext(), userId).start()
    }

    /**
     * Falls back to 127 when the response has no data or no permission object. This request runs
     * alongside refresh, so both can write currentRole.
     */
    private fun loadFamilyRole() {
        reqSupervisorScopeDefaults(ChatGroupService::class.java, { service ->
            service.fetchMemberPermission(
                ApiChatGroupMemberPermissionParams(
                    familyId,
                    UserManager.ins().userId
                )
            )
        }, success = { result ->
            currentRole = result.data?.userFamilyPermission?.role ?: 127
        })
    }

    private fun loadInitialData() {
        loadFamilyRole()
        refresh()
    }

    /**
     * Reloads from page 1 and rebuilds the whole list, with negative ids as section labels. For
     * example, a creator, 2 deputies, no elders and 3 members give 9 rows: [-1, creator, -2, d1,
     * d2, -4, m1, m2, m3]. When the response has no creator, the adapter keeps its old rows.
     */
    private fun refresh() {
        page = 1
        reqSupervisorScopeDefaults(ChatGroupService::class.java, { service ->
            service.getChatGroupMembers(familyId, page)
        }, success = { result ->
            result.data?.hasMore()?.let { hasMore ->
                val refreshLayout =
                    parent.findViewById<SmartRefreshLayout>(R.id.groupChatRefreshLayout)
                // Load-more is turned on or off after every refresh, so the footer only appears
                // while the server reports more pages.
                refreshLayout.setEnableLoadMore(hasMore)
            }
            result.data?.creator?.let { creator ->
                val members = result.data?.members
                if (creator.userId == UserManager.ins().userId) {
                    currentRole = 1
                }
                // Header rows use non-positive ids so the adapter shows them as tabs
                val allMembers = mutableListOf(
                    FamilyMember(-1, getString(com.galleza.deep.R.string.family_owner_label)),
                    creator
                )
                if (!result.data?.deputies.isNullOrEmpty()) {
                    allMembers.add(
                        FamilyMember(
                            -2,
                            getString(com.galleza.deep.R.string.family_deputy_label)
                        )
                    )
                    result.data?.deputies?.let { allMembers.addAll(it) }
                }
                if (!result.data?.elders.isNullOrEmpty()) {
                    allMembers.add(
                        FamilyMember(
                            -3,
                            getString(com.galleza.deep.R.string.family_elder_label)
                        )
                    )
                    result.data?.elders?.let { allMembers.addAll(it) }
                }
                if (!members.isNullOrEmpty()) {
                    allMembers.add(
                        FamilyMember(
                            -4,
                            getString(com.galleza.deep.R.string.family_member_label)
                        )
                    )
                    allMembers.addAll(members)
                }
                adapter.replaceMembers(allMembers)
            }
        }, complete = { result ->
            if (result == null) {
                if (adapter.itemCount <= 0) {
                    parent.findViewById<ErrorView>(R.id.groupChatMemberErrorView).visibility =
                        View.VISIBLE
                }
            }
            parent.findViewById<SmartRefreshLayout>(R.id.groupChatRefreshLayout).finishRefresh(0)
        })
    }

    /**
     * Requests the next page and appends only its plain members, with no section label. Going from
     * page 1, this asks for page 2; if that request fails, page drops back to 1 so the next
     * attempt asks for page 2 again.
     */
    private fun loadMore() {
        // page is incremented before the request and is restored when the request fails.
        page++
        reqSupervisorScopeDefaults(ChatGroupService::class.java, { service ->
            service.getChatGroupMembers(familyId, page)
        }, success = { result ->
            result.data?.hasMore()?.let { hasMore ->
                val refreshLayout = parent.findViewById<SmartRefreshLayout>(R.id.groupChatRefreshLayout)
                refreshLayout.setEnableLoadMore(hasMore)
            }
            result.data?.members?.let { adapter.addMembers(it) }
        }, errorCompletion = { page-- }, complete = {
            parent.findViewById<SmartRefreshLayout>(R.id.groupChatRefreshLayout).finishLoadMore()
        })
    }

    /**
     * Sends the new role for one user. On success the whole list is reloaded from page 1, because
     * the user may move to a different section. A failed request is ignored without any message.
     */
    fun setFamilyMemberRole(userId: Int, memberRole: Int) {
        reqSupervisorScopeDefaults(ChatGroupService::class.java, { service ->
            service.setChatGroupRole(
                ApiChatGroupSetRoleParams(
                    familyId,
                    userId,
                    memberRole
                )
            )
        }, success = {
            refresh()
            roleChanged = true
        }, errorCompletion = { })
    }

    /**
     * The member's row is looked up by userId inside the callback, because the list may have been
     * refreshed while the delete dialog was open. If the user is no longer listed, positionOf
     * returns -1 and removeMember does nothing.
     */
    fun showMemberDeleteDialog(bean: FamilyMember, position: Int) {
        // The callback looks up the member's current row when deletion succeeds and removes it.
        FamilyDelMemberDialog(hostActivity, familyId, bean.userId, bean.nick) {
            if (it) {
                adapter.removeMember(adapter.positionOf(bean.userId))
                roleChanged = true
            }
        }.show()
    }

    /**
     * A memberRole of 127 means "revoke". Then the role label and the permission text come from
     * sourceRole, and otherwise they come from memberRole. For example, memberRole 127 with
     * sourceRole 3 produces the revoke wording with the elder label and the elder permission list.
     * memberRole 2 produces the "set as" wording with the deputy label.
     */
    fun showRoleChangeConfirm(
        userId: Int,
        userName: String,
        sourceRole: Int,
        memberRole: Int,
    ) {
        // Any role other than 2 or 3 leaves the label empty and, below, the description empty as
        // well.
        val roleString = when (if (memberRole == 127) sourceRole else memberRole) {
            2 -> "副族长"
            3 -> "长老"
            else -> ""
        }
        val message =
            "确定要${if (memberRole == 127) "撤销" else "将"}$userName${if (memberRole == 127) "的" else "设置为"}${roleString}吗？"
        var description = ""
        if (memberRole == 127) {
            if (sourceRole == 2) {
                description =
                    "副族长权限包含：\n副族长身份标识、编辑群公告、审批新成员申请、设置长老、踢出成员、禁言"
            } else if (sourceRole == 3) {
                description = "长老权限包含：\n长老身份标识、审批新成员申请、踢出成员、禁言"
            }
        } else {
            if (memberRole == 2) {
                description =
                    "副族长权限包含：\n副族长身份标识、编辑群公告、审批新成员申请、设置长老、踢出成员、禁言"
            } else if (memberRole == 3) {
                description = "长老权限包含：\n长老身份标识、审批新成员申请、踢出成员、禁言"
            }
        }
        IkAlertDialog.Builder(requireContext()).apply {
            setTitle(message)
            setMessage(description)
            setNegativeButton(getString(com.galleza.deep.R.string.cancel), null)
            // Confirming sends memberRole unchanged, so a revoke is sent to the server as role
            // 127.
            setPositiveButton(getString(com.galleza.deep.R.string.confirm)) { dialog, _ ->
                setFamilyMemberRole(userId, memberRole)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Common base for label rows and member rows, so the adapter can bind either kind through one
     * call. The boolean passed to bind is true when the row directly above is a section label.
     */
    abstract class MemberViewHolder(
        itemView: View,
        val clickListener: ((UserModel) -> Unit)?
    ) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(bean: FamilyMember, isLastMember: Boolean)
    }

    /**
     * Label rows carry their section title in the nick field of a placeholder FamilyMember.
     */
    inner class TabViewHolder(
        itemView: View,
    ) : MemberViewHolder(itemView, null) {
        override fun bind(bean: FamilyMember, isLastMember: Boolean) {
            itemView.findViewById<TextView>(R.id.groupChatTabText)
                .setText(bean.nick)
        }
    }

    inner class NormalMemberViewHolder(
        itemView: View,
        clickListener: ((UserModel) -> Unit)?
    ) : MemberViewHolder(itemView, clickListener) {

        @SuppressLint("SetTextI18n")
        override fun bind(bean: FamilyMember, isLastMember: Boolean) {
            val userId = bean.userId
            itemView.findViewById<SafetySimpleDraweeView>(R.id.groupChatAvatar)
                .loadAvatar(bean.portrait, bean.gender)
            itemView.findViewById<TextView>(R.id.groupChatName)
                .text = bean.nick.stripLineBreaks().ellipsize()
            itemView.findViewById<TextView>(R.id.groupChatName)
                .setUserNameColor(bean.isVip)
            itemView.findViewById<MedalView>(R.id.groupChatMedal)
                .setMedal(false, bean.authentication == 1, bean.isVip)
            val birth = bean.birth
            (if (birth.isBlank().not() && birth.length >= 10) {
                AgeUtil.calculateAge(
                    AgeUtil.parseBirthday(birth)
                ).toString()
            } else "18").also {
                itemView.findViewById<TextView>(R.id.groupChatAge).text = it
            }
            itemView.findViewById<TextView>(R.id.groupChatContribution)
                .text = "总贡献：${bean.contribution}"
            if (bean.gender != 1) {
                itemView.findViewById<LinearLayout>(R.id.groupChatGenderAndAge)
                    .apply {
                        setBackgroundResource(com.galleza.deep.R.drawable.shape_timeline_item_female)
                    }
                itemView.findViewById<ImageView>(R.id.groupChatGender)
                    .apply {
                        setImageResource(com.galleza.deep.R.drawable.ic_voice_card_feed_item_gender_female)
                    }
            } else {
                itemView.findViewById<LinearLayout>(R.id.groupChatGenderAndAge)
                    .apply {
                        setBackgroundResource(com.galleza.deep.R.drawable.shape_timeline_item_male)
                    }
                itemView.findViewById<ImageView>(R.id.groupChatGender)
                    .apply {
                        setImageResource(com.galleza.deep.R.drawable.ic_voice_card_feed_item_gender_male)
                    }
            }
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the "self"
            // marker is shown.
            itemView.findViewById<TextView>(R.id.groupChatSelf)
                .visibility = if (userId == UserManager.ins().userId) View.VISIBLE else View.INVISIBLE
            // The divider is shown only on the first member row under a section label, based on
            // the flag the adapter computes.
            itemView.findViewById<View>(R.id.chatMemberDivider)
                .visibility = if (isLastMember) View.VISIBLE else View.INVISIBLE
            // A tap opens the profile screen for this row's userId.
            itemView.setOnClickListener {
                openUserInfo(userId)
            }
        }
    }

    /**
     * Keeps rows in a LinkedHashMap keyed by userId, which keeps insertion order and gives each
     * user at most one row. The members list is a snapshot of the map's values, used for lookups
     * by position. It is rebuilt after every change so the two stay in step.
     */
    inner class MemberAdapter : RecyclerView.Adapter<MemberViewHolder>() {

        /**
         * When a userId appears again, the newer FamilyMember replaces the stored one but keeps
         * its original position.
         */
        private val memberMap = LinkedHashMap<Int, FamilyMember>()

        private var members: List<FamilyMember> = ArrayList()

        override fun getItemCount(): Int {
            return memberMap.size
        }

        override fun getItemViewType(position: Int): Int {
            // Rows with a userId of 0 or below are section labels (view type 2). All other rows
            // are members (view type 1).
            return if (isPlaceholder(members[position])) 2 else 1
        }

        private fun isPlaceholder(bean: FamilyMember) = bean.userId <= 0

        /**
         * Returns -1 when the userId is not in the list.
         */
        fun positionOf(userId: Int): Int = memberMap.keys.indexOf(userId)

        /**
         * Only rows that actually grow the map are announced as inserted. For example, with 9
         * rows, adding 5 members where one is already listed leaves 13 rows and announces 4 rows
         * inserted at position 9. The duplicate is updated in place without a change notice.
         */
        fun addMembers(list: List<FamilyMember>) {
            val count = memberMap.size
            members = memberMap.apply {
                putAll(list.associateBy { it.userId })
            }.values.toList()
            notifyItemRangeInserted(count, memberMap.size - count)
        }

        fun replaceMembers(list: List<FamilyMember>) {
            members = memberMap.apply {
                clear()
                putAll(list.associateBy { it.userId })
            }.values.toList()
            notifyDataSetChanged()
        }

        /**
         * Removes the row at the given position. When this leaves a section label as the last row,
         * that label is removed too. For example, deleting the only plain member at the end of the
         * list also removes the -4 label before it.
         */
        fun removeMember(position: Int) {
            if (position < 0 || position >= memberMap.size) return
            val key = memberMap.keys.toList()[position]
            memberMap.remove(key)
            if (isPlaceholder(memberMap.values.last())) {
                memberMap.remove(memberMap.keys.last())
            }
            members = memberMap.values.toList()
            notifyDataSetChanged()
        }

        /**
         * Rows are bound only while attached to the window. A row bound before it is attached gets
         * its data later, in onViewAttachedToWindow.
         */
        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            if (holder.itemView.isAttachedToWindow) {
                onViewAttachedToWindow(holder)
            }
        }

        override fun onViewAttachedToWindow(holder: MemberViewHolder) {
            // adapterPosition can be -1 or out of date during layout changes, so binding is
            // skipped unless it falls inside the current row count.
            if (holder.adapterPosition in 0 until itemCount) {
                holder.bind(
                    members[holder.adapterPosition],
                    holder.adapterPosition >= 1 && getItemViewType(holder.adapterPosition - 1) == 2,
                )
            }
        }

        /**
         * View type 2 inflates the label layout. Every other type inflates the member layout,
         * which receives the dialog's userClickListener.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            return when (viewType) {
                2 -> {
                    TabViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(com.galleza.deep.R.layout.item_family_member_tab, parent, false)
                    )
                }
                else -> {
                    NormalMemberViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(com.galleza.deep.R.layout.item_family_group_chat_member, parent, false),
                        userClickListener
                    )
                }
            }
        }
    }

    /**
     * Clears the cached family data only when a role change or a deletion succeeded while the
     * dialog was open.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (roleChanged) {
            FamilyModelRepositoryGlue.forFamily(familyId).clear()
        }
    }

    /**
     * Places the sheet at the bottom with no dimming behind it. Its width is the smaller of the
     * screen's width and height, and its height is the screen height minus the status bar. On a
     * 1080x2400 screen with an 80 px status bar, that gives 1080x2320. In landscape at 2400x1080,
     * the width becomes 1080.
     */
    override fun configureWindow(dialog: Dialog) {
        dialog.window?.run {
            decorView.setPadding(0, 0, 0, 0)
            setDimAmount(0f)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER
                height = WindowManager.LayoutParams.MATCH_PARENT
                width = ScreenUtil.getScreenWidth(context).let {
                    val screenHeight = ScreenUtil.getScreenHeight(context)
                    if (it >= screenHeight) {
                        screenHeight
                    } else it
                }
                // This assignment replaces the MATCH_PARENT height set a few lines above.
                height = ScreenUtil.getScreenHeight(context) - StatusBarUtil.getStatusBarHeight(context)
            }
        }
    }
}
