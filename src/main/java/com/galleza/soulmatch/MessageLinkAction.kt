/*
 * Builds a bottom sheet offering audio and video actions and hands the chosen type to the caller's
 * callback. Each action row has a text view and a tab view; the tab only forwards its click to the
 * text view, so dismissing and invoking the callback happen in one place per type. The labels come
 * from the supplied items, which set each view's text from its enable flag and cost.
 */
package com.galleza.soulmatch

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder
import com.galleza.deep.R
import com.galleza.soulmatch.http.ApiLinkFinancialItemBean
import com.galleza.soulmatch.view.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageLinkAction(
    activity: FragmentActivity,
    private val items: List<ApiLinkFinancialItemBean>,
    private val showCost: Boolean,
    val action: (type: Int) -> Unit
) : BottomSheetDialog(activity) {

    /**
     * These values are both the codes passed to the callback and the values matched against each
     * item's type, so they must agree with the type values the items carry.
     */
    companion object {
        private const val TYPE_AUDIO = 0
        private const val TYPE_VIDEO = 1
    }

    private lateinit var videoView: TextView
    private lateinit var audioView: TextView

    @SuppressLint("SetTextI18n")
    override fun buildItems(content: FrameLayout) {
        View.inflate(hostContext, R.layout.layout_message_link_action, content)
        videoView = content.findViewById(R.id.action_item_video)
        // Repeated taps are ignored; each launched job is tied to the clicked view.
        videoView.setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            // The sheet is dismissed before the callback runs, so whatever the callback opens
            // appears without the sheet on top.
            val job = GlobalScope.launch(Dispatchers.Main) {
                dismiss()
                action(TYPE_VIDEO)
            }
            CoroutineViewBinder.bind(job, view)
        }
        // The tab does no work itself; performClick runs the video view's listener, which applies
        // its own fast-click check on the video view before dismissing and calling back.
        content.findViewById<View>(R.id.action_item_video_tab).setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                videoView.performClick()
            }
            CoroutineViewBinder.bind(job, view)
        }
        audioView = content.findViewById(R.id.action_item_audio)
        audioView.setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                dismiss()
                action(TYPE_AUDIO)
            }
            CoroutineViewBinder.bind(job, view)
        }
        content.findViewById<View>(R.id.action_item_audio_tab).setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) {
                return@setOnClickListener
            }
            val job = GlobalScope.launch(Dispatchers.Main) {
                audioView.performClick()
            }
            CoroutineViewBinder.bind(job, view)
        }
        // Items of any other type are skipped, and an enable value other than 0 or 1 leaves the
        // layout's default text. If two items share a type, the later one sets the final text.
        items.forEach {
            when (it.type) {
                TYPE_AUDIO -> {
                    when {
                        it.enable == 0 -> audioView.text = "${it.name}（对方已关闭接听）"
                        // For example, with cost 5 and showCost true the label gets a suffix
                        // showing 5; with showCost false it is just the name. When enable is 0,
                        // the disabled suffix is shown whatever showCost is.
                        it.enable == 1 && it.cost > 0 -> audioView.text = if (showCost) "${it.name}（${it.cost}金币/分钟）" else it.name
                        it.enable == 1 && it.cost <= 0 -> audioView.text = if (showCost) "${it.name}（免费）" else it.name
                    }
                }

                TYPE_VIDEO -> {
                    when {
                        it.enable == 0 -> videoView.text = "${it.name}（对方已关闭接听）"
                        it.enable == 1 && it.cost > 0 -> videoView.text = if (showCost) "${it.name}（${it.cost}金币/分钟）" else it.name
                        it.enable == 1 && it.cost <= 0 -> videoView.text =
                            if (showCost) "${it.name}（免费）" else it.name
                    }
                }
            }
        }
        // The lambda gives its argument the same text color from resources.
        decorate {
            it.setTextColor(resources.getColor(R.color.inke_color_100))
        }
    }

}
