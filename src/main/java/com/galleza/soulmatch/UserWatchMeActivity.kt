/*
 * Shows the users who viewed the current user's profile, fetched page by page from
 * UserAccessService.getAccessList. onCreate wires the back, retry, refresh, load-more and (for
 * non-VIP users) unlock controls, then calls refresh if the network is up. refresh replaces the
 * list and loadMore appends to it, using the adapter's current size as the offset. WatchMeAdapter
 * keeps a sentinel footer entry at the end when there is no more data. vipStatus is shared by the
 * activity and the row holders, which show rows clearly or blurred at bind time, so a refresh
 * after unlocking redraws every row.
 */
package com.galleza.soulmatch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BlurMaskFilter
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.MaskFilterSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.bean.AccessUser
import com.galleza.soulmatch.bean.UserAccessBean
import com.galleza.soulmatch.http.AccessListBean
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.reqViewModelScopeDefaults
import com.galleza.soulmatch.util.setUserNameColor
import com.galleza.soulmatch.view.SoulmatchWebViewDialog
import com.quavatro.ingkee.mechanism.network.H5Url
import com.quavatro.ingkee.mechanism.network.Network
import com.quavatro.ingkee.mechanism.servicecenter.webservice.WebKitParam

import common.app.core.api.UserAccessService
import common.app.core.repository.live.util.LiveDataUtils
import com.galleza.common.util.AgeUtil
import com.galleza.common.util.CoroutineViewBinder
import common.app.core.web.WebDialogCallback
import common.app.core.web.WebDialogConfig
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.UserManager
import com.galleza.common.util.StatusBarUtil

import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue

import kotlinx.android.synthetic.main.activity_user_watch_me.*
import kotlinx.android.synthetic.main.item_user_watch_me.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserWatchMeActivity: BaseActivity() {
    /**
     * Starts from the intent extra and becomes true only after the purchase dialog reports
     * success; rows read it when they bind, not when they are created.
     */
    var vipStatus = false

    val adapter = WatchMeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_watch_me)

        // Makes the guideline as tall as the status bar (-1 is MATCH_PARENT), so the title sits
        // below it.
        titleGuideline.layoutParams = LinearLayout.LayoutParams(-1, StatusBarUtil.getStatusBarHeight(this))

        back.setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            // Runs on the main thread and skips the action if the activity is already going away
            // by the time the coroutine starts.
            val job = GlobalScope.launch(Dispatchers.Main) {
                if (isFinishing || isDestroyed) return@launch
                onBackPressed()
            }
            CoroutineViewBinder.bind(job, it)
        }

        // A missing extra counts as non-VIP, so the unlock button and blurred rows are used.
        vipStatus = intent.getBooleanExtra(KEY_VIP_STATUS, false)

        watchMeUserRefreshLayout.setOnRefreshListener { refresh() }
        watchMeUserRefreshLayout.setOnLoadMoreListener { loadMore() }
        // Retry reloads the first page, which also hides the error view when a response arrives.
        watchMeErrorView.findViewById<TextView>(com.galleza.soulmatch.R.id.errorRetry).setOnClickListener {
            if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
            val job = GlobalScope.launch(Dispatchers.Main) {
                if (isFinishing || isDestroyed) return@launch
                refresh()
            }
            CoroutineViewBinder.bind(job, it)
        }

        watchMeUserRecyclerView.adapter = adapter
        watchMeUserRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // When offline at start no request is made; the error view's retry is the way to load.
        if (Network.isNetworkAvailable(this)) {
            refresh()
        } else {
            watchMeErrorView.visibility = View.VISIBLE
        }
        // The unlock listener is attached only when the screen opens as non-VIP; blurred rows
        // reuse it through performClick.
        if (!vipStatus) {
            btnUnlock.setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                val job = GlobalScope.launch(Dispatchers.Main) {
                    if (isFinishing || isDestroyed) return@launch
                    val url = H5Url.VIP_CHARGE.url
                    val webViewParam = WebKitParam(url, true)
                    // Only result code 1 from the web dialog leads to re-checking the user's VIP
                    // state; other codes do nothing.
                    val webViewResult = 1
                    SoulmatchWebViewDialog(this@UserWatchMeActivity, object : WebDialogConfig {

                        override fun getHeight() = 566.dpToPixelsInt()
                        override fun getUrl() = webViewParam.url

                        override fun showTitleBar() = false
                    }, object : WebDialogCallback {
                        override fun onResult(i: Int) {
                            if (i == webViewResult) {
                                // Observes the logged-in user model for the activity's lifetime;
                                // emissions where the user is not VIP are ignored, and a VIP
                                // emission hides unlock and reloads so rows are rebound unblurred.
                                LiveDataUtils.observe(UserModelRepositoryGlue.instance.getCurrentLoginUserModel(), this@UserWatchMeActivity, Observer<UserModelWrapper> {
                                    if (it != null && it.user.isVip) {
                                        vipStatus = it.user.isVip
                                        btnUnlock.visibility = View.INVISIBLE
                                        refresh()
                                    }
                                })
                            }
                        }

                    }).show()
                }
                CoroutineViewBinder.bind(job, it)
            }
        }


    }

    fun refresh() {
        // Requests the first page (no offset) and replaces whatever the adapter holds.
        reqViewModelScopeDefaults<UserAccessService, AccessListBean>(UserAccessService::class.java, onRequest = {
            getAccessList(
                UserManager.ins().uid
            )
        }, onResponse = { result ->
            val accessList = result.data?.accessList
            watchMeErrorView.visibility = View.GONE
            if (accessList != null) {
                // An empty page clears the adapter with hasMore=true so no footer is added, shows
                // the empty view and turns off load more.
                if (accessList.isEmpty()) {
                    adapter.replaceItems(accessList, true)
                    watchMeEmptyView.visibility = View.VISIBLE
                    btnUnlock.visibility = View.INVISIBLE
                    watchMeUserRefreshLayout.setNoMoreData(false)
                    watchMeUserRefreshLayout.setEnableLoadMore(false)
                } else {
                    watchMeEmptyView.visibility = View.GONE
                    // Unlock is shown only for non-VIP users with at least one viewer.
                    btnUnlock.visibility = if (!vipStatus) View.VISIBLE else View.INVISIBLE
                    result.data?.apply {
                        // hasMore drives both load more and the footer, so the footer appears
                        // exactly when load more is switched off.
                        watchMeUserRefreshLayout.setEnableLoadMore(hasMore())
                        adapter.replaceItems(accessList, hasMore())
                    }
                }
            }

        }, onComplete = {
            // A null result means the request failed
            if (it == null) {
                // A failed request shows the error view only if nothing is on screen, so an
                // existing list stays visible; finishRefresh runs on success and failure.
                if (adapter.itemCount <= 0) {
                    watchMeErrorView.visibility = View.VISIBLE
                }
            }
            watchMeUserRefreshLayout.finishRefresh()
        })
    }

    private fun loadMore() {
        // The offset is the adapter's item count; load more is enabled only while hasMore is true,
        // and then no footer is in the list, so the count equals the rows already loaded.
        reqViewModelScopeDefaults<UserAccessService, AccessListBean>(UserAccessService::class.java, onRequest = {
            getAccessList(
                UserManager.ins().uid,
                adapter.count
            )
        }, onResponse = { result ->
            val accessList = result.data?.accessList
            if (accessList != null) {
                // If the page has no list, nothing is appended, but onComplete still stops the
                // load-more spinner.
                result.data?.apply {
                    watchMeUserRefreshLayout.setEnableLoadMore(hasMore())
                    adapter.appendItems(accessList, hasMore())
                }
            }

        }, onComplete = {
            watchMeUserRefreshLayout.finishLoadMore()
        })
    }

    /**
     * Builds the intent that carries the VIP flag for onCreate to read.
     */
    class Launcher(
        private val context: Context,
        private val vipStatus: Boolean
    ) {
        fun start() {
            Intent(context, UserWatchMeActivity::class.java).apply {
                putExtra(KEY_VIP_STATUS, vipStatus)
                // A non-Activity context has no task to start into, so NEW_TASK is needed;
                // CLEAR_TOP reuses an existing instance in that task.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
            }.also { intent ->
                context.startActivity(intent )
            }
        }
    }

    /**
     * A shared base lets the adapter bind real rows and the footer through one call.
     */
    abstract inner class AccessHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(data: UserAccessBean)
    }

    inner class FooterHolder(itemView: View) : AccessHolder(itemView) {

        /**
         * The footer layout is static, so the placeholder data is ignored.
         */
        override fun bind(data: UserAccessBean) {}
    }

    inner class WatchMeUserHolder(itemView: View) : AccessHolder(itemView) {

        @SuppressLint("SetTextI18n")
        override fun bind(data: UserAccessBean) {
            val user = data.user
            itemView.userName.setUserNameColor(user.isVip())
            // VIP viewers see the real avatar and nickname, and tapping opens that user's profile.
            if (vipStatus) {
                itemView.userAvatar.loadAvatar(user.portrait, user.gender)
                itemView.userName.text = user.nick
                itemView.setOnClickListener {
                    if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                    val job = GlobalScope.launch(Dispatchers.Main) {
                        UserInfoActivity.Builder(this@UserWatchMeActivity, user.userId).start()
                    }
                    CoroutineViewBinder.bind(job, it)
                }
            } else {
                // Without VIP, avatar and nickname are shown blurred
                itemView.userAvatar.loadAvatar(user.portrait, user.gender)
                // Replaces the avatar request with a blurred one built from the same portrait URI:
                // 6 box-blur passes with radius 48.
                val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.portrait))
                    .setPostprocessor(IterativeBoxBlurPostProcessor(6, 48)).build()
                itemView.userAvatar.setImageRequest(imageRequest)
                // BlurMaskFilter is not drawn on hardware-accelerated layers, so the name view is
                // switched to a software layer.
                itemView.userName.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                val info = SpannableStringBuilder(user.nick)
                // The blur span covers the whole nickname; INCLUSIVE_EXCLUSIVE has no effect here
                // because the text is not edited afterwards.
                info.setSpan(
                    MaskFilterSpan(BlurMaskFilter(12f, BlurMaskFilter.Blur.NORMAL)),
                    0,
                    info.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                itemView.userName.text = info
                itemView.setOnClickListener {
                    if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                    val job = GlobalScope.launch(Dispatchers.Main) {
                        // A tap on a blurred row triggers the unlock button, opening the VIP
                        // purchase dialog.
                        btnUnlock.performClick()
                    }
                    CoroutineViewBinder.bind(job, it)
                }
            }
            // A blank birth value or one shorter than 10 characters, such as a 4-character "1990",
            // shows 18 instead of being parsed.
            itemView.userAge.text =
                if (user.birth.isBlank() || user.birth.length < 10) "18" else AgeUtil.getAge(AgeUtil.parseBirthday(user.birth)).toString()
            itemView.userMedal.setMedal(false, user.isAuthentication(), user.isVip())
            itemView.userLastWatchMeTime.text = data.lastAccessTime
            // Any gender value other than 1, including 0, gets the female styling.
            if (user.gender != 1) {
                itemView.userGenderAndAge.setBackgroundResource(R.drawable.shape_timeline_item_female)
                itemView.userGender.setImageResource(R.drawable.ic_voice_card_feed_item_gender_female)
            } else {
                itemView.userGenderAndAge.setBackgroundResource(R.drawable.shape_timeline_item_male)
                itemView.userGender.setImageResource(R.drawable.ic_voice_card_feed_item_gender_male)
            }

            // Shows how many times this user viewed the profile, followed by a count suffix.
            itemView.userWatchMeCount.text = "${data.times}次"
        }
    }

    inner class WatchMeAdapter : RecyclerView.Adapter<AccessHolder>() {
        /**
         * True when the last entry in items is the sentinel footer, which setFooterShown adds or
         * removes.
         */
        private var footerShown = false

        private val TYPE_ITEM = 1
        private val TYPE_FOOTER = 2

        /**
         * Includes the footer entry when one is present.
         */
        val count get() = itemCount
        private val items = mutableListOf<UserAccessBean>()
        override fun getItemCount() = items.size

        /**
         * The footer is recognised by the "footer" marker in lastAccessTime; a real entry with
         * that value would also be drawn as a footer.
         */
        override fun getItemViewType(position: Int) =  if (items[position].lastAccessTime == "footer") TYPE_FOOTER else TYPE_ITEM

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
            TYPE_FOOTER -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_watch_me_footer, parent, false)
                .run { FooterHolder(this) }
            else -> LayoutInflater.from(parent.context).inflate(R.layout.item_user_watch_me, parent, false)
                .run { WatchMeUserHolder(this) }
        }

        override fun onBindViewHolder(holder: AccessHolder, position: Int) = holder.bind(items[position])

        /**
         * Replaces the list and adds a footer when the server reports no more pages.
         */
        fun replaceItems(list: List<UserAccessBean>, hasMore: Boolean) {
            items.clear()
            items.addAll(list)
            // clear() removed any old sentinel, so the flag is reset first; otherwise
            // setFooterShown(false) would remove the last real row.
            footerShown = false
            setFooterShown(!hasMore)
            notifyDataSetChanged()
        }

        fun appendItems(list: List<UserAccessBean>, hasMore: Boolean) {
            items.addAll(list)
            // Assumes no footer is present before appending (load more runs only while hasMore),
            // so the new rows stay above any footer added here.
            setFooterShown(!hasMore)
            notifyDataSetChanged()
        }

        /**
         * Changes items only when the requested state differs, so calling it repeatedly with the
         * same value adds or removes nothing.
         */
        fun setFooterShown(show: Boolean) {
            if (show != footerShown) {
                if (show) {
                    // Placeholder entry rendered as the footer
                    val user = AccessUser(0, "")
                    // A placeholder user and -1 view count fill the entry; only its "footer"
                    // marker matters.
                    items.add(UserAccessBean(user, -1, "footer"))
                } else {
                    // Removes the last entry, relying on footerShown meaning that entry is the
                    // sentinel.
                    items.removeAt(items.size - 1)
                }
                footerShown = show
            }
        }
    }

    companion object {
        /**
         * Intent extra key shared by Launcher.start and onCreate.
         */
        private const val KEY_VIP_STATUS = "vipStatus"
    }
}
