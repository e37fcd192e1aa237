/*
 * Shows chunks of recently logged-in users, each as an optional time label above a flowing row of
 * nickname tags. Every row holder owns its own TagListAdapter, which is attached to the row's
 * FlowTagLayout when the holder is built and refilled on each bind. Tapping a tag opens the
 * message list for that user's id with the action online_notice, then sends a click track event.
 */
package com.galleza.soulmatch.online

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.IMMessageListActivity
import com.galleza.soulmatch.R as SoulmatchR
import com.galleza.soulmatch.repository.online.UserOnlineNoticeHelper
import com.galleza.soulmatch.util.stripLineBreaks
import com.galleza.soulmatch.view.FlowTagLayout
import com.quavatro.ingkee.base.ui.recycleview.base.BaseNewRecyclerAdapter
import com.quavatro.ingkee.mechanism.track.Trackers
import com.galleza.common.util.bind
import app.shared.core.ui.widget.recycler.adapter.BaseViewHolder
import com.galleza.common.util.ViewClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RecentlyLoginUserListAdapter : BaseNewRecyclerAdapter<UserOnlineNoticeHelper.OnlineChunkUserModel>() {
    override fun createItemViewHolder(view: View, viewType: Int): BaseViewHolder<UserOnlineNoticeHelper.OnlineChunkUserModel> {
        return RecentlyLoginUserViewHolder(view)
    }

    init {
        setLoadingLayoutId(R.layout.item_recently_login_user)
    }

    inner class RecentlyLoginUserViewHolder(view: View) : BaseViewHolder<UserOnlineNoticeHelper.OnlineChunkUserModel>(view) {

        /**
         * The init block below reads this, so the lazy adapter is created along with the holder,
         * and later binds reuse it instead of building a new one.
         */
        val adapter by lazy { TagListAdapter() }

        init {
            (itemView.findViewById<FlowTagLayout>(SoulmatchR.id.flowTagLayout)).setTagProvider(adapter)
        }

        override fun bind(position: Int, model: UserOnlineNoticeHelper.OnlineChunkUserModel?) {
            super.bind(position, model)
            // isNullOrBlank is also true for a null model, so a missing model or a blank time
            // hides the date instead of showing empty text.
            if (model?.time.isNullOrBlank()) {
                itemView.findViewById<TextView>(SoulmatchR.id.tvDate).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(SoulmatchR.id.tvDate).visibility = View.VISIBLE
                itemView.findViewById<TextView>(SoulmatchR.id.tvDate).text = model?.time
            }
            // setItems clears before adding, so the new chunk's tags replace the old ones instead
            // of being appended.
            model?.list?.let { adapter.setItems(it) }
        }
    }

    class TagListAdapter : FlowTagLayout.TagAdapter() {

        val items = mutableListOf<OnlineUserModel>()

        override fun getItem(position: Int): OnlineUserModel {
            return items[position]
        }

        fun setItems(list: List<OnlineUserModel>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.size
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new view is inflated on every call and convertView is ignored, which the lint
            // suppression above allows.
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_recently_login_user_tag, parent, false)
            view.findViewById<TextView>(R.id.tag).text = getItem(position).nick.stripLineBreaks()
            view.setOnClickListener { v ->
                if (ViewClickUtils.isFastClick(v)) {
                    return@setOnClickListener
                }
                GlobalScope.launch(Dispatchers.Main) {
                    // The item is looked up by the captured position when the coroutine runs, so
                    // it reflects what items holds at that moment.
                    val item = getItem(position)
                    IMMessageListActivity.ActivityLauncher(v.context, item.id, action = "online_notice").start()
                    OnlineNoticeListItemClickTrack(item.id.toString()).also {
                        Trackers.sendTrackData(it)
                    }
                }.bind(v)
            }
            return view
        }
    }
}
