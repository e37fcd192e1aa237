/*
 * Shows a promotional banner dialog that the server decides to pop up, queued with other dialogs
 * by priority. check only enqueues a DialogRequest; when the queue runs it, the lambda requests
 * the popup banner in the scope it is given and yields an ActivityDialog for the top activity, or
 * null when there is no data, needPop() is false or the call fails. setupContent records a show
 * track, sets up the close icon from canClose(), loads the cover picture and wires cover taps to
 * open the jump URL and dismiss. Every tap handler drops fast repeat taps, launches its work on
 * the main dispatcher and binds that job to the tapped view through CoroutineViewBinder.
 */
package com.galleza.soulmatch

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R
import com.galleza.soulmatch.http.ActivityBean
import com.galleza.soulmatch.http.ApiActivityMainPagePopupBannerBean
import com.galleza.soulmatch.track.DiscoveryBannerClickTrack
import com.galleza.soulmatch.track.DiscoveryBannerShowTrack
import com.galleza.soulmatch.view.BottomBaseDialog
import com.quavatro.ingkee.common.widget.webkit.InKeWebActivity
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.quavatro.ingkee.mechanism.servicecenter.webservice.WebKitParam
import com.cynorex.network.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.app.core.DialogRequest
import lib.app.core.api.ApiService
import com.galleza.common.util.CoroutineViewBinder
import lib.app.core.track.TrackManager
import com.galleza.common.util.UserManager
import com.galleza.common.util.ViewClickUtils
import com.cynorex.network.ApiErrorType
import com.cynorex.network.ApiResult

class ActivityDialog(fragmentActivity: FragmentActivity, private val bean: ActivityBean) :
    BottomBaseDialog(fragmentActivity) {

    override fun getGravity(): Int = 1

    override fun setupContent(parent: FrameLayout) {
        View.inflate(context, R.layout.dialog_activity, parent)
        TrackManager.track(
            DiscoveryBannerShowTrack(UserManager.ins().uid)
        )

        // An uncloseable banner hides the close icon and clears its listener, so only a cover tap
        // dismisses it, since outside touches and back are disabled below.
        if (bean.canClose()) {
            parent.findViewById<ImageView>(R.id.close).run {
                visibility = View.VISIBLE
            }
            parent.findViewById<ImageView>(R.id.close).setOnClickListener {
                // isFastClick drops rapid repeat taps so one double tap cannot launch two dismiss
                // jobs.
                if (ViewClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    dismiss()
                }
                CoroutineViewBinder.bind(job, it)
            }
        } else {
            parent.findViewById<ImageView>(R.id.close).run {
                visibility = View.GONE
            }

            parent.findViewById<ImageView>(R.id.close).setOnClickListener(null)
        }

        parent.findViewById<SafetySimpleDraweeView>(R.id.activityDialogCover).setImageURI(bean.pic)

        // Copied into a local val so the null-or-blank check smart-casts it to non-null inside the
        // click lambda.
        val jumpUrl = bean.jumpUrl

        if (!jumpUrl.isNullOrBlank()) {
            parent.findViewById<SafetySimpleDraweeView>(R.id.activityDialogCover).setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    TrackManager.track(
                        DiscoveryBannerClickTrack(UserManager.ins().uid)
                    )
                    if (jumpUrl.startsWith("http://") || jumpUrl.startsWith("https://")) {
                        InKeWebActivity.openLink(
                            it.context,
                            WebKitParam(jumpUrl, true)
                        )
                    } else {
                        RouterComponent.navigate(
                            requireActivity(), jumpUrl, false
                        )
                    }
                    // Dismisses after either kind of navigation, so the banner never stays open
                    // behind the opened page.
                    dismiss()
                }
                CoroutineViewBinder.bind(job, it)
            }

        } else {
            // With no jump URL the cover simply acts as a close button.
            parent.findViewById<SafetySimpleDraweeView>(R.id.activityDialogCover).setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    dismiss()
                }
                CoroutineViewBinder.bind(job, it)
            }
        }
    }


    /**
     * Outside taps and back presses are both refused, so the user must tap the close icon or the
     * cover.
     */
    override fun isTouchOutsideDismissible(): Boolean {
        return false
    }

    override fun isBackCancelable(): Boolean {
        return false
    }

    override fun isTransparentBar(): Boolean {
        return true
    }

    /**
     * no_anim is used for both hide and show, so the dialog appears and vanishes without a visible
     * transition.
     */
    override fun createHideAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.no_anim)
    }

    override fun createShowAnimation(): Animation {
        return AnimationUtils.loadAnimation(context, R.anim.no_anim)
    }

    companion object {
        fun check(priority: Int) {
            DialogQueueManager.enqueue(DialogRequest(priority) { topActivity, scope ->
                RetrofitManager.request(
                    ApiService::class.java,
                    { service: ApiService -> service.ApiActivityMainPagePopupBanner() },
                    { result: ApiResult<ApiActivityMainPagePopupBannerBean> ->
                        val popupBean = result.data
                        // A missing body or needPop() false produces null, the same result as the
                        // error branch, so no dialog is built.
                        if (popupBean != null && popupBean.needPop()) {
                            ActivityDialog(topActivity, popupBean.banner)
                        } else {
                            null
                        }
                    },
                    error = {
                        null
                    },
                    scope = scope,
                    errorType = ApiErrorType::class.java
                )
            })
        }
    }

}
