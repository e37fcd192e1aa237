/*
 * Shows the signed-in user's personal page: avatar, nickname, signature, gold and point balances,
 * and entry rows that open charge, earnings, invite, feedback, settings and profile screens. The
 * user profile comes from a UserModelRepositoryGlue observed for the view's lifetime; wallet
 * numbers are fetched again on every onResume. Visibility of the earnings row is set from two
 * places: the profile observer can only show it, while updateWallet shows or hides it from the
 * cached user's gender and the point balance. The shared HomeViewModel must already exist in the
 * host activity before it is first used.
 */
package com.galleza.soulmatch

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.financial.WalletUtils
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.viewmodel.HomeViewModel
import com.galleza.soulmatch.user.charge.UserChargeActivity
import com.quavatro.ingkee.common.widget.webkit.InKeWebActivity
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.quavatro.ingkee.mechanism.network.H5Url
import com.quavatro.ingkee.mechanism.servicecenter.webservice.WebKitParam

import com.galleza.common.util.UserManager
import com.cynorex.network.HostResolver
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import app.feature.common.PageCallback
import com.galleza.common.util.bindLifecycle
import androidx.lifecycle.LiveData

import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 个人中心页面Fragment
 * 显示用户个人信息页面内容
 */
class MinePageFragment : BaseFragment(), PageCallback {
    companion object {
        /**
         * Counts below 10000 print as plain integers; larger ones are divided by 10000 as a float
         * and get a "w" suffix, so 9999 gives "9999" and 12345 gives "1.2345w".
         */
        private fun MinePageFragment.formatCount(count: Int): String {
            return if (count < 10000) count.toString()
            else "${count / 10000f}w"
        }

    }

    /**
     * Each time the page becomes visible, the repository for the current uid is asked to reload.
     */
    override fun onPageShow() {
        glue.refresh()
    }

    override fun onPageRefresh() {
        glue.refresh()
        refreshState()
    }

    /**
     * Resolved lazily, so the uid is read on first access, not when the fragment is constructed.
     */
    private val glue by lazy {
        UserModelRepositoryGlue.obtain(UserManager.ins().uid)
    }

    /**
     * The factory throws if asked to create the model, so this only works when the activity has
     * already created its HomeViewModel; otherwise the first access fails with
     * IllegalStateException.
     */
    private val parentViewModel: HomeViewModel by activityViewModels {
        UninitializedViewModelFactory()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            com.galleza.deep.R.layout.fragment_mine_page,
            container,
            false
        )
    }

    override fun onResume() {
        super.onResume()
        // Refetching here keeps the balances current after returning from the charge or earnings
        // screens.
        updateWallet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindUserProfile()
        initClickListeners()
        initData()
        // Runs only while attached to an activity; sets light status-bar text and applies the bar
        // settings.
        activity?.run {
            ImmersionBar.with(this).apply {
                statusBarDarkFont(false)
                init()
            }
        }
        // A switch that is on hides the invite row; otherwise it is shown.
        if (AppConfigManager.isSwitchOn()) {
            requireView().findViewById<RelativeLayout>(R.id.userPageInvite).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.userPageInvite).visibility =
                View.VISIBLE
        }

    }

    private fun initClickListeners() {

        // Each row handler first drops rapid repeat taps through isFastClick, then starts its
        // screen from a main-thread coroutine tied to the tapped view through bindLifecycle.
        requireView().findViewById<RelativeLayout>(R.id.userPagePay)
            .setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                GlobalScope.launch(Dispatchers.Main) {
                    // The charge screen is started with the string argument "1".
                    UserChargeActivity.Builder(view.context)
                        .start("1")
                }.bindLifecycle(view)
            }

        requireView().findViewById<RelativeLayout>(R.id.userPageEarnings)
            .setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                GlobalScope.launch(Dispatchers.Main) {
                    InKeWebActivity.openLink(
                        view.context,
                        WebKitParam(H5Url.USER_INCOMING.url, true)
                    )
                }.bindLifecycle(view)
            }


        parentViewModel.didDailyTaskLiveData.observe(viewLifecycleOwner, DailyTaskObserver)

        requireView().findViewById<RelativeLayout>(R.id.userPageInvite)
            .setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                GlobalScope.launch(Dispatchers.Main) {
                    InKeWebActivity.openLink(
                        view.context,
                        WebKitParam(H5Url.USER_INVITE.url, true)
                    )
                }.bindLifecycle(view)
            }

        // The feedback address is built by HostResolver from a template before the page opens, and
        // long presses are turned off in that web view.
        requireView().findViewById<TextView>(R.id.userPageFeedback)
            .setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                GlobalScope.launch(Dispatchers.Main) {
                    InKeWebActivity.openLinkNoLimit(
                        view.context,
                        WebKitParam(
                            HostResolver.instance.resolve("Kefu_HOST/help-feedback/index.html?appid=YOUR_APP_ID"),
                            true
                        ).apply { canLongClick = false }
                    )
                }.bindLifecycle(view)
            }

        requireView().findViewById<TextView>(R.id.userPageSetting)
            .setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                GlobalScope.launch(Dispatchers.Main) {
                    SettingActivity.Builder(view.context)
                        .launch()
                }.bindLifecycle(view)
            }
        // 个人信息点击，进入个人信息页
        requireView().findViewById<View>(R.id.userPageProfile)
            .setOnClickListener { view ->
                if (ViewClickUtils.isFastClick(view)) {
                    return@setOnClickListener
                }
                GlobalScope.launch(Dispatchers.Main) {
                    UserInfoActivity.Builder(
                        view.context,
                        UserManager.ins().uid
                    )
                        .start()
                }.bindLifecycle(view)
            }
    }

    /**
     * Observes with viewLifecycleOwner so updates stop when the view is destroyed and calls to
     * requireView inside the callback have a view to find.
     */
    private fun bindUserProfile() {
        UserModelRepositoryGlue.obtain(UserManager.ins().uid)
            .observeUser(viewLifecycleOwner, object : Observer<UserModelWrapper> {
                    override fun onChanged(wrapper: UserModelWrapper?) {
                        wrapper?.user?.let {
                            requireView().findViewById<SafetySimpleDraweeView>(R.id.userProfileAvatar).loadAvatar(
                                it.portrait,
                                it.gender,
                                true
                            )

                        requireView().findViewById<TextView>(R.id.userProfileName).text = it.nick
                            // isEmpty treats both null and "" as empty, and either hides the
                            // signature line.
                            if (TextUtils.isEmpty(it.description)){
                                requireView().findViewById<TextView>(R.id.userProfileSign).visibility = View.GONE
                            } else{
                                requireView().findViewById<TextView>(R.id.userProfileSign).visibility = View.VISIBLE
                            // Signatures over 14 characters are cut to the first 14 plus an
                            // ellipsis, so a 20-character text shows 14 characters and "…"; 14 or
                            // fewer show unchanged.
                            if (it.description.length > 14) {
                                    val substrMax =  it.description.substring(0,14)
                                    requireView().findViewById<TextView>(R.id.userProfileSign).text = "$substrMax…"
                                }else{
                                    requireView().findViewById<TextView>(R.id.userProfileSign).text =it.description
                                    }
                                }

                            // Only ever makes the earnings row visible; hiding it is left to
                            // updateWallet.
                            if (it.gender == 0) {
                                requireView().findViewById<RelativeLayout>(R.id.userPageEarnings).visibility = View.VISIBLE

                            }
                        } ?: Logger2.log(formatLogMessage("UserPageFragment: userModel is null"))
                    }

                })
    }

    @SuppressLint("SetTextI18n")
    private fun updateWallet() {
        // The callback reads the view through view?, so a result that arrives after the view is
        // gone changes nothing.
        WalletUtils.fetchWalletDetails { walletModel ->
            view?.findViewById<TextView>(R.id.userAccountGoldNum)?.text =
                formatCount(walletModel.gold) + "金币"
            view?.findViewById<TextView>(R.id.userAccountPointNum)?.text =
                formatCount(walletModel.point) + "积分"
            // show user earn menu item
            val showEarnMenuItem = UserModelRepositoryGlue.current().cachedUser()?.gender == 0 ||
                    UserModelRepositoryGlue.current().cachedUser()?.gender == 1 && walletModel.point > 0
            // && binds tighter than ||, so the row shows for gender 0 always, or for gender 1 with
            // a positive point balance; gender 1 with 0 points, or no cached user, hides it.
            view?.findViewById<RelativeLayout>(R.id.userPageEarnings)?.isVisible = showEarnMenuItem
        }
    }

    private fun initData() {
    }
    private fun refreshState() {
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Exists only so activityViewModels can look up an existing model; it never builds one.
     */
    private class UninitializedViewModelFactory : ViewModelProvider.Factory
    {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            throw IllegalStateException("parentViewModel does not init")
        }
    }
    private object DailyTaskObserver : Observer<Boolean> {
        override fun onChanged(b: Boolean?) {  }
    }
}
