/*
 * Shows the tags other users left on the current user after video dates, split into a like page
 * and a dislike page, and lets the user check tags and delete them after confirming. onCreate
 * inflates the layout, wires the tab strip and pager, observes evaluateInfo for the tab counts and
 * asks the view model for tags. Each TagsLayoutHolder starts reading tag batches from its
 * view-model channel only when the pager builds its page, adding one checkable chip per tag.
 * Checking any chip shows the confirm button, and confirming sends the selected ids from both
 * pages to delEvaluate, whose success callback removes those chips and refreshes the counts.
 */
package com.galleza.soulmatch.link

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.link.viewmodel.VideoDateSelfEvaluateViewModel
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.util.ellipsize
import com.galleza.soulmatch.view.CenterChipGroup
import com.galleza.soulmatch.view.SoulMatchListEmptyView
import com.google.android.material.chip.ChipGroup
import com.ogaclejapan.smarttablayout.SmartTabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import com.galleza.common.util.bindTo
import lib.app.core.evaluate.ChipFactory
import app.link.call.EvaluateInfo
import app.link.call.TagBean
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ToastUtils as ToastHelper

class VideoDateSelfEvaluateActivity : BaseActivity() {

    /**
     * A custom factory is needed because the view model is built with a no-argument constructor
     * instead of the default provider path.
     */
    private val viewModel by viewModels<VideoDateSelfEvaluateViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return VideoDateSelfEvaluateViewModel() as T
            }
        }
    }
    /**
     * Tab views are lazy singletons, so the same instance is returned to the tab strip and later
     * updated by showCount.
     */
    private val likeTabItem by lazy {
        TagsTabItem(context = this).apply {
            text = "喜欢(${0})"
        }
    }
    private val dislikeTabItem by lazy {
        TagsTabItem(context = this).apply {
            text = "不喜欢(${0})"
        }
    }
    /**
     * Creating a holder reads viewModel.likeTags or dislikeTags, so first use of a holder also
     * creates the view model.
     */
    private val likeTagsHolder: TagsLayoutHolder by lazy {
        TagsLayoutHolder(true, viewModel.likeTags, this::checkEnable, lifecycleScope)
    }
    private val dislikeTagsHolder: TagsLayoutHolder by lazy {
        TagsLayoutHolder(false, viewModel.dislikeTags, this::checkEnable, lifecycleScope)
    }

    /**
     * The confirm button stays INVISIBLE rather than GONE, so the layout does not shift, and is
     * shown while either page has at least one checked chip.
     */
    private fun checkEnable() {
        findViewById<TextView>(R.id.videoDateEvaluateConfirm).visibility = if (
            likeTagsHolder.hasCheckedTags() || dislikeTagsHolder.hasCheckedTags()
        ) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The error code is ignored; only the message reaches the user.
     */
    private fun delFail(code: Int?, msg: String) {
        ToastHelper.show(msg)
    }

    private fun delSuccess() {
        // Checked chips are removed before checkEnable runs, so the button hides once no checked
        // chips remain; refreshNum then asks the view model for fresh counts.
        likeTagsHolder.removeCheckedChips()
        dislikeTagsHolder.removeCheckedChips()
        checkEnable()
        viewModel.refreshNum()
    }

    private fun initWidget() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            if (ViewClickUtils.isFastDoubleClick(it)) {
                return@setOnClickListener
            }
            // The click work is launched on the main dispatcher and the job is passed to bindTo
            // together with the clicked view.
            GlobalScope.launch(Dispatchers.Main) {
                onBackPressed()
            } bindTo it
        }
        findViewById<TextView>(R.id.videoDateEvaluateConfirm).setOnClickListener {
            if (ViewClickUtils.isFastDoubleClick(it)) {
                return@setOnClickListener
            }
            GlobalScope.launch(Dispatchers.Main) {
                IkAlertDialog.Builder(this@VideoDateSelfEvaluateActivity).apply {
                    setMessage("""评价删除后不会出现在视频详情中，且无法恢复哦～
是否确定要删除？""", 1)
                    setPositiveButton(resources.getString(com.galleza.deep.R.string.confirm)) { dialog, _ ->
                        val delTagIds = mutableListOf<Int>().apply {
                            addAll(likeTagsHolder.getSelectedIds())
                            addAll(dislikeTagsHolder.getSelectedIds())
                        }
                        viewModel.delEvaluate(
                            delTagIds,
                            this@VideoDateSelfEvaluateActivity::delSuccess,
                            this@VideoDateSelfEvaluateActivity::delFail
                        )
                        // The dialog closes as soon as the request starts; the result arrives
                        // later through delSuccess or delFail.
                        dialog.dismiss()
                    }
                    setNegativeButton(resources.getString(com.galleza.deep.R.string.cancel), null)
                    show()
                }
            } bindTo it
        }
        // The tab provider, click listener and adapter are all set before setViewPager, so the
        // strip builds its tabs from this adapter using the custom tab views.
        findViewById<SmartTabLayout>(R.id.videoDateEvaluateTabLayout).setCustomTabView(TagsTabProvider())
        findViewById<SmartTabLayout>(R.id.videoDateEvaluateTabLayout).setOnTabClickListener(TabItemClickCallbackImpl())
        findViewById<ViewPager>(R.id.videoDateEvaluateViewPager).adapter = TagsPagerAdapter()
        findViewById<SmartTabLayout>(R.id.videoDateEvaluateTabLayout).setViewPager(
            findViewById<ViewPager>(R.id.videoDateEvaluateViewPager)
        )
    }

    private inner class TabItemClickCallbackImpl : SmartTabLayout.OnTabClickListener {
        override fun onTabClicked(position: Int) {
            findViewById<ViewPager>(R.id.videoDateEvaluateViewPager).setCurrentItem(position)
        }
    }

    private inner class TagsTabProvider : SmartTabLayout.TabProvider {
        override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter): View {
            // Position 0 is the like tab and any other position the dislike tab, matching the
            // adapter's two pages.
            return if (position == 0) likeTabItem else dislikeTabItem
        }
    }

    private inner class TagsPagerAdapter: PagerAdapter() {

        /**
         * Each call binds the page to its holder, which starts that holder's channel reader, so
         * tags for a page are consumed only once the pager creates it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layout = LayoutInflater.from(
                container.context
            ).inflate(com.galleza.deep.R.layout.item_video_date_evaluate, container, false)
            if (position == 0) {
                likeTagsHolder.bindView(layout)
            } else {
                dislikeTagsHolder.bindView(layout)
            }
            container.addView(layout)
            return layout
        }

        /**
         * Pages are identified by the inflated view itself, which is what instantiateItem returns.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean = view == any

        override fun getCount(): Int = 2
    }

    class TagsLayoutHolder(
        private val isLike: Boolean,
        val channel: Channel<List<TagBean>>,
        private val updateCB: () -> Unit,
        private val lifeScope: CoroutineScope
    ) {
        /**
         * Chip view ids are mapped to server tag ids because the chip group reports checked chips
         * only by view id.
         */
        private val selectIdMap = hashMapOf<Int, Int>() // viewID -> tagID
        private var chipGroup: ChipGroup? = null
        private var emptyView: SoulMatchListEmptyView? = null

        private fun updateEmptyTexts() {
            emptyView?.apply {
                setTitle(if (isLike) "暂无喜欢评价" else "暂无不喜欢评价")
            }
            emptyView?.apply {
                setSubTitle(if (isLike) "还没有人对你进行喜欢评价哦" else "还没有人对你进行不喜欢评价哦")
            }
        }

        /**
         * The holder keeps references to the chip group and empty view of the latest bound page;
         * until bindView runs they are null and the query methods return empty or false.
         */
        @SuppressLint("SetTextI18n")
        fun bindView(view: View) {
            chipGroup = view.findViewById<CenterChipGroup>(R.id.videoDateEvaluateTagLayout)
            emptyView = view.findViewById(R.id.videoDateEvaluateEmptyView)
            updateEmptyTexts()
            // Receiving happens on the Default dispatcher, while each batch is handed to MainScope
            // for view changes. For example, batches [a, b], then [c], then [] add three chips and
            // then end the loop.
            lifeScope.launch(Dispatchers.Default) {
                // Receives tag batches until an empty list arrives
                var tagList = channel.receive()
                while (tagList.isNotEmpty()) {
                    // The batch is copied to a val so the launched block keeps this batch after
                    // tagList is reassigned to the next one.
                    val tags = tagList
                    MainScope().launch {
                        // Any non-empty batch hides the empty view, which was filled with the
                        // placeholder texts during bindView.
                        view.findViewById<SoulMatchListEmptyView>(
                            R.id.videoDateEvaluateEmptyView
                        ).visibility = View.INVISIBLE
                        tags.forEach { tag ->
                            val chipView = ChipFactory.create(view.context).apply {
                                // The mapping is recorded under the chip's own id, so
                                // getSelectedIds can convert checked chip ids back to tag ids.
                                selectIdMap[id] = tag.id
                                // The label is the name passed through ellipsize(10), then the
                                // count; a tag with count 3 ends in " x3".
                                text = "${tag.name.ellipsize(10)} x${tag.count}"
                                setOnCheckedChangeListener { _, _ ->
                                    Logger2.info(
                                        "VideoDateEvaluate tag click tagId: ${tag.id}, viewId: ${id}, status: ${isChecked}".formatLog()
                                    )
                                    // Every check change calls back to the activity so the confirm
                                    // button's visibility tracks the current selection.
                                    updateCB()
                                }
                            }
                            chipGroup?.addView(chipView)
                        }
                    }
                    tagList = channel.receive()
                }
            }
        }

        fun getSelectedIds(): List<Int> {
            // A checked chip id missing from the map is reported as -1; a null chip group gives an
            // empty list.
            return chipGroup?.checkedChipIds?.map { selectIdMap[it] ?: -1 } ?: emptyList()
        }

        fun hasCheckedTags(): Boolean {
            chipGroup?.checkedChipIds?.run {
                return isNotEmpty()
            }
            return false
        }

        /**
         * Each checked chip is looked up by id inside the group and removed; if the group is then
         * empty, the empty view is shown again.
         */
        fun removeCheckedChips() {
            chipGroup?.run {
                checkedChipIds.forEach {
                    removeView(findViewById<View>(it))
                }
                if (childCount <= 0) {
                    emptyView?.visibility = View.VISIBLE
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showCount(info: EvaluateInfo) {
        // Replaces the placeholder labels set when the tab views were created with counts from the
        // latest EvaluateInfo.
        likeTabItem.text = "喜欢（${info.likeNum}）"
        dislikeTabItem.text = "不喜欢（${info.dislikeNum}）"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.galleza.deep.R.layout.activity_video_date_self_evaluate)
        initWidget()
        viewModel.evaluateInfo.observe(this, Observer { info ->
            showCount(info)
        })
        // The tag request is made after the pager and holders are wired, and checkEnable then sets
        // the button's initial state, hidden because nothing is checked yet.
        viewModel.reqEvaluateTag()
        checkEnable()
    }

    class TagsTabItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : AppCompatTextView(
        context,
        attrs,
        defStyle
    ) {

        init {
            // Width wraps the text and height fills the tab strip, with a 20dp end margin between
            // tabs and a 10dp top margin.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            ).apply {
                marginEnd = 20.dpToPixelsInt()
                topMargin = 10.dpToPixelsInt()
            }
            gravity = Gravity.CENTER
            typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
            maxLines = 1
            textSize = 14f
            isSingleLine = true
        }

        /**
         * The text color is picked again on every drawable-state change, so it switches between
         * the two colors as the tab's selected state changes.
         */
        override fun drawableStateChanged() {
            super.drawableStateChanged()
            if (isSelected) {
                setTextColor(resources.getColor(com.galleza.deep.R.color.inke_color_100))
            } else {
                setTextColor(resources.getColor(com.galleza.deep.R.color.inke_color_72))
            }
        }
    }
}
