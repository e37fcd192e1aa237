package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cynorex.network.RetrofitManager
import com.galleza.deep.R
import com.galleza.soulmatch.viewmodel.UserInfoViewModel
import core.app.chat.api.UserLinkService
import lib.app.main.ext.viewScope
import sdk.feature.common.owner.UserInfoViewModelOwner

/**
 * The profile page's info items, a row each: the first row (gender, age and the profile fields of
 * [getSecondaryItems]), real-person verification, the id with the VIP mark, the signature and, on one's own
 * unfinished profile, the hint to complete it. [UserInfoObserver] and [refreshUserInfo] give the items their data;
 * an item shows while it has some.
 */
class UserInfoView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /** The profile screen's view model, held by the screen. */
    val viewModel: UserInfoViewModel get() = (context as UserInfoViewModelOwner).getUserInfoViewModel()

    private val primaryItems = listOf(Item("flow", ""), Item("authentication", "真人认证"), Item("id", "ID"),
        Item("description", "内心独白"), Item("complete", "完善资料"))

    /** The profile fields that completing the profile fills, with the names it asks for them by. */
    private val secondaryItems = listOf(Item("height", "身高"), Item("job", "职业"), Item("emotion", "感情状态"))

    private var shown = emptyList<Item>()

    /** Whether this page sent the verify invite. */
    private var invited = false

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = ItemAdapter()
    }

    fun getPrimaryItems(): List<Item> = primaryItems

    fun getSecondaryItems(): List<Item> = secondaryItems

    /** A raw profile value as text: Gson reads every number as a Double, so a whole one drops its ".0". */
    fun formatValueFrom(value: Any): String =
        if (value is Double && value % 1 == 0.0) value.toLong().toString() else value.toString()

    /** Shows the items that have data. */
    fun refreshItems() {
        shown = primaryItems.filter { it.info != null }
        adapter?.notifyDataSetChanged()
    }

    /** An item: its key in the raw profile ([type]) and its label ([value]). */
    class Item(val type: String, val value: String) {
        /** What the item shows; null hides it. */
        var info: InfoData? = null
            private set

        fun setData(data: InfoData?) {
            info = data
        }
    }

    /** The kind of row an item's data makes. */
    enum class Type { Auth, Id, Text, Flow }

    sealed class InfoData(val type: Type?) {
        /** [authentication]: 0 none, 1 verified, 2 under review, 3 refused. */
        class AuthInfoData(val title: String, type: Type, val authentication: Int) : InfoData(type)

        /** [pretty]: a chosen number (the row gives it no mark); [vip]: the user is a VIP. */
        class IdInfoData(val title: String, type: Type, val id: String, val pretty: Boolean, val vip: Boolean) : InfoData(type)

        class TextInfoData(val title: String, type: Type, val text: String) : InfoData(type)

        /** The first row's parts. */
        class FlowInfoData(val title: String, type: Type, val parts: List<String>) : InfoData(type)

        /** The profile is not complete. */
        object CompleteInfoData : InfoData(null)
    }

    /** The verification row. */
    inner class AuthVH(row: TextView) : ViewHolder(row) {
        /** Asks the profile's user to verify (the chat's invite call); the row at [position] then reads as invited. */
        fun invokeInvite(position: Int) {
            RetrofitManager.request(UserLinkService::class.java, { inviteVerify(viewModel.userId) }, success = {
                invited = true
                adapter?.notifyItemChanged(position)
            }, scope = viewScope())
        }
    }

    private inner class ItemAdapter : Adapter<ViewHolder>() {
        override fun getItemCount() = shown.size

        override fun getItemViewType(position: Int) = if (shown[position].info?.type == Type.Auth) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val pad = (16 * resources.displayMetrics.density).toInt()
            val row = TextView(parent.context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                setPadding(pad, pad / 2, pad, pad / 2)
            }
            return if (viewType == 1) AuthVH(row) else object : ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = shown[position]
            (holder.itemView as TextView).text = when (val data = item.info) {
                is InfoData.FlowInfoData -> data.parts.joinToString("   ")
                is InfoData.AuthInfoData -> "${data.title}  ${authState(data.authentication)}"
                is InfoData.IdInfoData -> "${data.title}  ${data.id}${if (data.vip) "  VIP" else ""}"
                is InfoData.TextInfoData -> "${data.title}  ${data.text}"
                else -> item.value
            }
            if (holder is AuthVH) holder.itemView.setOnClickListener(AuthClickListener(holder, viewModel, position))
        }
    }

    private fun authState(authentication: Int) = when {
        authentication == 1 -> "已认证"
        !viewModel.isWatchOther -> context.getString(R.string.user_page_authentication)
        invited -> "已邀请"
        else -> context.getString(R.string.message_more_invite)
    }
}
