/*
 * Lets the user rate the person met in a video date call. Tapping like or dislike fills a chip
 * group with that side's tags from the view model, and submit sends the checked tags and the side
 * as one evaluation. The view model carries the user id, live id and current side between the
 * views and the upload, and each emission of evaluateInfo shows the liked side.
 */
package com.galleza.soulmatch.link

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.link.call.EvaluateParam
import com.galleza.common.util.ToastUtils
import com.galleza.common.util.ViewClickUtils
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.link.viewmodel.VideoDateEndEvaluateViewModel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * The evaluation after a video date: the user ([EXTRA_UID]) met in the date call ([EXTRA_LIVE]) is given liked or
 * disliked tags.
 */
class VideoDateEndEvaluateActivity : BaseActivity() {

    class Starter {
        fun start(context: Context, uid: Int, live: String?) {
            context.startActivity(Intent(context, VideoDateEndEvaluateActivity::class.java)
                .putExtra(EXTRA_UID, uid)
                .putExtra(EXTRA_LIVE, live))
        }
    }

    /**
     * Scoped to this activity, so the ids and the chosen side set here outlive a configuration
     * change.
     */
    private val viewModel: VideoDateEndEvaluateViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_date_end_evaluate)
        // A missing extra gives uid 0, and a missing live id becomes an empty string.
        viewModel.userId = intent.getIntExtra(EXTRA_UID, 0)
        viewModel.liveId = intent.getStringExtra(EXTRA_LIVE).orEmpty()
        findViewById<TextView>(R.id.videoDateEndEvaluateLike).setOnClickListener { showTags(true) }
        findViewById<TextView>(R.id.videoDateEndEvaluateDislike).setOnClickListener { showTags(false) }
        findViewById<TextView>(R.id.videoDateEndEvaluateSubmit).setOnClickListener { view ->
            if (ViewClickUtils.isFastClick(view)) return@setOnClickListener
            val tags = checkedTags()
            // Only chips checked on the side now shown count; if none is checked, a toast shows
            // and nothing is sent.
            if (tags.isEmpty()) {
                ToastUtils.show("请选择评价")
                return@setOnClickListener
            }
            // The like flag is 1 or 0 from the side last shown, not from which tags were checked.
            val param = EvaluateParam(viewModel.userId, viewModel.liveId, if (viewModel.showingLike) 1 else 0, tags)
            viewModel.uploadEvaluate(param, {
                ToastUtils.show("评价成功")
                finish()
            }, { _, msg -> ToastUtils.show(msg.ifEmpty { "评价失败" }) })
        }
        // Each new evaluate info rebuilds the liked side and drops any checks made so far; the
        // observer is attached before the request goes out.
        viewModel.evaluateInfo.observe(this) { showTags(true) }
        viewModel.reqEvaluateInfo()
    }

    /** Shows the liked or the disliked tags to choose from. */
    private fun showTags(like: Boolean) {
        viewModel.showingLike = like
        val selected = ContextCompat.getColor(this, com.galleza.deep.R.color.colorPrimary)
        val normal = ContextCompat.getColor(this, com.galleza.deep.R.color.tab_normal)
        findViewById<TextView>(R.id.videoDateEndEvaluateLike).setTextColor(if (like) selected else normal)
        findViewById<TextView>(R.id.videoDateEndEvaluateDislike).setTextColor(if (like) normal else selected)
        val group = findViewById<ChipGroup>(R.id.videoDateEndEvaluateTags)
        // Clearing first means switching sides loses earlier checks, so one submit carries tags
        // from one side only.
        group.removeAllViews()
        (if (like) viewModel.likeTags else viewModel.dislikeTags).forEach { tag ->
            group.addView(Chip(group.context).apply {
                text = tag
                isCheckable = true
            })
        }
    }

    private fun checkedTags(): List<String> {
        val group = findViewById<ChipGroup>(R.id.videoDateEndEvaluateTags)
        // Every child is cast to Chip, so the group must hold only the chips that showTags adds.
        return (0 until group.childCount).map { group.getChildAt(it) as Chip }.filter { it.isChecked }.map { it.text.toString() }
    }

    companion object {
        const val EXTRA_UID = "uid"
        const val EXTRA_LIVE = "live"
    }
}
