/*
 * Shows a paged list of the members blacklisted in one family and lets the user unblock them. The
 * family id arrives in the launching Intent and is stored in familyId, which every request then
 * uses. Refresh and retry reload page 0, and the adapter replaces its whole list. Load-more asks
 * for the page that starts at the current item count, and the adapter appends it. A long press on
 * a row asks for confirmation, sends the removal request, and then refreshes again.
 */
package com.galleza.soulmatch.family.blacklist

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.UserManager
import com.galleza.common.util.ViewClickUtils as ClickUtil
import com.galleza.common.util.ToastUtils as ToastUtil
import app.chatgroup.api.ChatGroupService
import com.galleza.common.util.AgeUtil as BirthdayUtil
import com.galleza.common.util.CoroutineViewBinder as ViewJobUtil
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.soulmatch.MedalView
import com.galleza.soulmatch.R
import com.galleza.soulmatch.UserInfoActivity
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.reqViewModelScopeDefaults
import com.galleza.soulmatch.util.stripLineBreaks
import com.galleza.soulmatch.view.ErrorView
import com.galleza.soulmatch.view.SoulMatchListEmptyView
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.galleza.common.util.StatusBarUtil

class FamilyBlackListActivity : BaseActivity() {

    /**
     * Stays -1 until onCreate reads the extra, and stays -1 if the extra is missing, so requests
     * made before then would carry -1.
     */
    private var familyId = -1

    override fun isStatusBarColorTransparent(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.galleza.deep.R.layout.activity_family_blacklist)
        // Sets the spacer's height to the status bar height, because the status bar is transparent
        // here and the title would otherwise sit under it.
        findViewById<Space>(R.id.titleGuideline).layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(this))
        findViewById<RecyclerView>(R.id.familyBlackRecyclerView).run {
            layoutManager = LinearLayoutManager(this@FamilyBlackListActivity)
            // The adapter property is declared further down but is set when the class is
            // constructed, so it already exists when onCreate runs.
            adapter = this@FamilyBlackListActivity.adapter
        }

        findViewById<SmartRefreshLayout>(R.id.familyBlackRefreshLayout).run {
            // Pull-to-refresh reloads from offset 0, and pulling up loads the page that follows
            // the rows already shown.
            setOnRefreshListener(OnRefreshListener {
                refresh()
            })
            setOnLoadMoreListener(OnLoadMoreListener {
                loadMore()
            })
        }
        findViewById<ErrorView>(R.id.familyBlackErrorView).run {
            // The retry button inside the error view reloads from the start; fast repeat taps are
            // ignored and the launched job is tied to the button view.
            findViewById<View>(R.id.errorRetry).setOnClickListener { v ->
                if (ClickUtil.isFastClick(v)) return@setOnClickListener
                val job = GlobalScope.launch(Dispatchers.Main) {
                    refresh()
                }
                ViewJobUtil.bindToView(job, v)
            }
        }
        findViewById<FrameLayout>(R.id.back).setOnClickListener { v ->
            if (ClickUtil.isFastClick(v)) return@setOnClickListener
            val job = GlobalScope.launch(Dispatchers.Main) {
                onBackPressed()
            }
            ViewJobUtil.bindToView(job, v)
        }
        // Runs last, so the list, refresh layout and error view already have their listeners when
        // the first response arrives.
        readFamilyIdAndRefresh()
    }

    private fun readFamilyIdAndRefresh() {
        familyId = intent.getIntExtra(FAMILY_ID, -1)
        refresh()
    }

    /**
     * Pages by offset, using the number of rows already in the adapter. With 20 rows loaded, the
     * request asks for offset 20 and new rows are inserted from position 20.
     */
    private fun loadMore() {
        reqViewModelScopeDefaults(ChatGroupService::class.java, {
            it.fetchBlacklist(familyId, adapter.itemCount)
        }, {
            it.body()?.apply {
                // Load-more stays enabled only while the response says more pages remain.
                findViewById<SmartRefreshLayout>(R.id.familyBlackRefreshLayout).setEnableLoadMore(hasMore())
            }
            it.body()?.apply {
                this.list?.run { adapter.addMembers(this) }
            }
        }, complete = {
            findViewById<SmartRefreshLayout>(R.id.familyBlackRefreshLayout).finishLoadMore()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private val adapter = MemberAdapter()

    /**
     * The first page always comes from offset 0 and replaces the current rows rather than adding
     * to them.
     */
    private fun refresh() {
        reqViewModelScopeDefaults(ChatGroupService::class.java, {
            it.fetchBlacklist(familyId, 0)
        }, {
            // Hides any earlier error view as soon as a response body arrives.
            findViewById<ErrorView>(R.id.familyBlackErrorView).visibility = View.GONE
            it.body()?.apply {
                findViewById<SmartRefreshLayout>(R.id.familyBlackRefreshLayout).setEnableLoadMore(hasMore())
            }
            it.body()?.apply {
                this.list?.run {
                   // An empty first page shows the empty view and hides the tips text; otherwise
                   // the tips show.
                   if (isEmpty()){
                       findViewById<SoulMatchListEmptyView>(R.id.familyBlackEmptyView).visibility=View.VISIBLE
                       findViewById<TextView>(R.id.familyBlacklistTips).visibility=View.GONE
                   }else{
                       findViewById<TextView>(R.id.familyBlacklistTips).visibility=View.VISIBLE
                    }
                    adapter.replaceMembers(this)
                }
            }
        }, complete = {
            if (it == null) {
                if (this.adapter.itemCount <= 0) {
                    findViewById<ErrorView>(R.id.familyBlackErrorView)
                        .visibility = View.VISIBLE
                }
            }
            findViewById<SmartRefreshLayout>(R.id.familyBlackRefreshLayout).finishRefresh(0)
        })

    }

    /**
     * Inner class, so it can reach the activity's views (the empty view) when the list is
     * replaced.
     */
    inner class MemberAdapter : RecyclerView.Adapter<MemberViewHolder>() {

        private val items = ArrayList<FamilyBlackMember>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(com.galleza.deep.R.layout.item_family_black, parent, false)
            return MemberViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            // Detached holders are bound later in onViewAttachedToWindow
            if (!holder.itemView.isAttachedToWindow) return
            // Binding is done in onViewAttachedToWindow, so an attached holder is bound the same
            // way as one that attaches later.
            onViewAttachedToWindow(holder)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Clears and refills the list and then redraws every row, because nothing is compared
         * between the old and new lists.
         */
        fun replaceMembers(members: List<FamilyBlackMember>) {
            items.clear()
            items.addAll(members)
            // After addAll, getItemCount equals members.size, so the empty view shows only for an
            // empty list. Otherwise it is INVISIBLE, which still keeps its space in the layout.
            findViewById<SoulMatchListEmptyView>(R.id.familyBlackEmptyView).visibility =
                if (getItemCount() <= 0 && members.isEmpty()) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            notifyDataSetChanged()
        }

        /**
         * Notifies only the added range. With 20 existing rows and 10 new ones, rows 20 to 29 are
         * inserted.
         */
        fun addMembers(members: List<FamilyBlackMember>) {
            val pos = items.size
            items.addAll(members)
            notifyItemRangeInserted(pos, members.size)
        }

        override fun onViewAttachedToWindow(holder: MemberViewHolder) {
            // Skips holders whose adapter position is unknown (-1) or past the end of the current
            // list.
            val pos = holder.adapterPosition
            if (pos < 0 || pos >= itemCount) {
                return
            }
            val item = items[pos]
            holder.bind(item)
        }
    }

    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fills one row with avatar, name, medal, age and gender badge, and block time, and sets
         * the tap and long-press actions for that member.
         */
        @SuppressLint("SetTextI18n")
        fun bind(sub: FamilyBlackMember) {
            itemView.findViewById<SafetySimpleDraweeView>(R.id.familyBlackAvatar).run {
                loadAvatar(sub.portrait, sub.gender)
            }
            itemView.findViewById<TextView>(R.id.familyBlackName).run {
                text = sub.nick.stripLineBreaks().ellipsize()
            }
            itemView.findViewById<MedalView>(R.id.familyBlackMedal).run {
                setMedal(false, sub.isAuthentication, false)

                val birthday = sub.birth
                // Birth strings that are blank or shorter than 10 characters show "18"; longer
                // ones are parsed and turned into an age.
                val age=
                if (birthday.isBlank() || birthday.length < 10) {
                    "18"
                } else {
                        BirthdayUtil.getAge(BirthdayUtil.parseBirthday(birthday)).toString()
                }
                findViewById<TextView>(R.id.userMadelAge).text =age

                // Any gender value other than 1, such as 0 or 2, gets the female background and
                // icon.
                if (sub.gender != 1) {
                    findViewById<LinearLayout>(R.id.userMadelGenderAndAge).setBackgroundResource(
                        com.galleza.deep.R.drawable.shape_timeline_item_female
                    )
                    findViewById<ImageView>(R.id.userMadelGender).setImageResource(
                        com.galleza.deep.R.drawable.ic_voice_card_feed_item_gender_female
                    )
                } else {
                    findViewById<LinearLayout>(R.id.userMadelGenderAndAge).setBackgroundResource(
                        com.galleza.deep.R.drawable.shape_timeline_item_male
                    )
                    findViewById<ImageView>(R.id.userMadelGender).setImageResource(
                        com.galleza.deep.R.drawable.ic_voice_card_feed_item_gender_male
                    )
                }
                findViewById<LinearLayout>(R.id.userMadelGenderAndAge).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.familyBlackTime).run {
                // blackTime is multiplied by 1000 because Date takes milliseconds, so a stored
                // value of 1,000 seconds becomes 1,000,000 ms.
                text = "\u62c9\u9ed1\u65f6\u95f4: " + SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm")
                    .format(Date(sub.blackTime * 1000))
            }
            itemView.setOnClickListener { v ->
                if (ClickUtil.isFastClick(v)) return@setOnClickListener
                // Tapping a row opens that member's profile; fast repeat taps are ignored.
                val job = GlobalScope.launch(Dispatchers.Main) {
                    UserInfoActivity.Builder(v.context, sub.userId).start()
                }
                ViewJobUtil.bindToView(job, v)
            }
            itemView.setOnLongClickListener { v ->
                val job = GlobalScope.launch(Dispatchers.Main) {
                    val builder = IkAlertDialog.Builder(v.context)
                    builder.setTitle("\u63d0\u793a")
                    builder.setMessage("\u662f\u5426\u5c06" + sub.nick + "\u4ece\u7533\u8bf7\u62c9\u9ed1\u5217\u8868\u4e2d\u79fb\u9664")
                    builder.setNegativeButton(getString(com.galleza.deep.R.string.cancel), null)
                    builder.setPositiveButton(getString(com.galleza.deep.R.string.confirm)) { dialog, _ ->
                        this@FamilyBlackListActivity.reqViewModelScopeDefaults(ChatGroupService::class.java, {
                            // Sends the family id, the current user's id and the member's id to
                            // remove the member from the blacklist.
                            it.removeFromBlacklist(familyId, UserManager.ins().currentUserId(), sub.userId)
                        }, {
                            // A successful removal reloads the list from offset 0, so the removed
                            // row disappears.
                            refresh()
                        }, {
                            // Falls back to a fixed message when the error text is null or blank.
                            val message = it.errorMessage()
                            ToastUtil.show(if (message.isNullOrBlank()) "\u79fb\u9664\u62c9\u9ed1\u5217\u8868\u5931\u8d25" else message)
                        })
                        // The dialog closes right away and does not wait for the removal request
                        // to finish.
                        dialog.dismiss()
                    }
                    builder.show()
                }
                ViewJobUtil.bindToView(job, v)
                return@setOnLongClickListener true
            }
        }

    }

    /**
     * Launch helper that puts the family id into the Intent under FAMILY_ID.
     */
    class Builder(private val context: Context) {
        fun start(familyId: Int) {
            val intent = Intent(context, FamilyBlackListActivity::class.java)
            intent.putExtra(FAMILY_ID, familyId)
            // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK,
            // because there is no existing task to join.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}

/**
 * Intent extra key shared by Builder.start and readFamilyIdAndRefresh.
 */
private const val FAMILY_ID = "family_id"
