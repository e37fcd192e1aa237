/*
 * Shows a full-height member picker over a group chat, with two ViewPager pages of
 * GroupChatMemberFragment linked to a SmartTabLayout. setupContent inflates the layout into the
 * parent and wires the back button and the title guideline; markShown then builds the tabs, the
 * adapter and their link. Each page's fragment is given the activity's live id, and the second
 * page also gets a gender argument. When a selection callback is present, a member tapped in
 * either page is passed to it through atActionWrapper, which then closes the dialog.
 * configureWindow removes dimming and padding and sizes the window to the portrait screen.
 */
package com.galleza.soulmatch.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.galleza.deep.R
import com.galleza.soulmatch.GroupChatActivity
import com.galleza.soulmatch.GroupChatMemberFragment
import com.galleza.soulmatch.R as SoulmatchR
import com.galleza.soulmatch.util.dpToPixelsInt
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.ogaclejapan.smarttablayout.SmartTabLayout

import androidx.fragment.app.FragmentPagerAdapter as l_2

import com.galleza.common.util.StatusBarUtil

import com.galleza.common.util.bindTo
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ScreenUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.reflect.jvm.jvmName

class GroupChatMemberListDialog(
    private val groupChatActivity: GroupChatActivity,
    val memberSelectedCallback: ((UserModel) -> Unit)?
) : BottomBaseDialog(groupChatActivity) {

    override fun markShown() {
        super.markShown()
        // The tab views, adapter and pager link are set up only once the dialog has a view,
        // because every lookup goes through the inflated layout in parent.
        if (view != null) {
            // The custom tab view provider must be in place before setViewPager below, since
            // SmartTabLayout creates its tab views from the adapter when the pager is attached;
            // position 0 gets the first label and every other position gets the second.
            parent.findViewById<SmartTabLayout>(SoulmatchR.id.groupChatMemberTabLayout)
                .setCustomTabView(tab@{ container: ViewGroup, position: Int, _ ->
                    return@tab MemberListTabItem(container.context).apply {
                        text = if (position == 0) "女神" else "男神"
                    }
                })
            parent.findViewById<SmartTabLayout>(SoulmatchR.id.groupChatMemberTabLayout)
                .setOnTabClickListener { position ->
                    parent.findViewById<ViewPager>(SoulmatchR.id.groupChatMemberViewPager)
                        .setCurrentItem(position)
                }
            // The adapter is set before the tab layout is linked, so the tab strip can read the
            // page count (two) when setViewPager runs.
            parent.findViewById<ViewPager>(SoulmatchR.id.groupChatMemberViewPager)
                .adapter =
                GroupChatFragmentAdapter(childFragmentManager)
            parent.findViewById<SmartTabLayout>(SoulmatchR.id.groupChatMemberTabLayout)
                .setViewPager(parent.findViewById<ViewPager>(SoulmatchR.id.groupChatMemberViewPager))
        }
    }

    /**
     * Used as the click listener for both pages: the chosen member goes to the caller first, then
     * the dialog closes, so one tap both selects and dismisses.
     */
    private fun atActionWrapper(userModel: UserModel) {
        memberSelectedCallback?.invoke(userModel)
        dismiss()
    }

    class MemberListTabItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : AppCompatTextView(context, attrs, defStyleAttr) {
        init {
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
            textSize = 19f
            isSingleLine = true
        }

        /**
         * SmartTabLayout marks the current tab as selected, and this hook re-colours the text
         * whenever that state changes, giving the current tab the first colour resource and every
         * other tab the second.
         */
        override fun drawableStateChanged() {
            super.drawableStateChanged()
            if (isSelected) {
                setTextColor(resources.getColor(R.color.inke_color_100))
            } else {
                setTextColor(resources.getColor(R.color.inke_color_72))
            }
        }
    }

    /**
     * The literal 1 passed to FragmentPagerAdapter is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so
     * only the visible page is resumed; the lint suppression covers passing it as a bare number.
     */
    @SuppressLint("WrongConstant")
    inner class GroupChatFragmentAdapter(fm: FragmentManager) : l_2(fm, 1) {
        private val classLoader = GlobalContext.getAppContext().classLoader
        private val fragmentFactory = fm.fragmentFactory

        override fun getCount(): Int = 2

        /**
         * Fragments are built through the manager's FragmentFactory by class name, so they are
         * created the same way the manager recreates them after a state restore.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = fragmentFactory.instantiate(
                classLoader,
                GroupChatMemberFragment::class.jvmName
            ) as GroupChatMemberFragment
            val args = Bundle()
            // The first page gets only liveId, with no gender key, while the second page adds
            // gender 1; both attach the click listener only when a callback was supplied, so
            // without one, taps do nothing here.
            if (position == 0) {
                args.putInt("liveId", groupChatActivity.getLiveInfo().liveId)
                fragment.arguments = args
                memberSelectedCallback?.let {
                    fragment.setUserClickListener(::atActionWrapper)
                }
            } else {
                // Second tab lists members of the other gender
                args.putInt("gender", 1)
                args.putInt("liveId", groupChatActivity.getLiveInfo().liveId)
                fragment.arguments = args
                memberSelectedCallback?.let {
                    fragment.setUserClickListener(::atActionWrapper)
                }
            }
            return fragment
        }
    }

    /**
     * The back button ignores rapid repeat taps, and it dismisses from a Main-thread coroutine
     * bound to the button view.
     */
    override fun setupContent(parent: FrameLayout) {
        View.inflate(parent.context, R.layout.dialog_group_chat_member_list, parent)
        parent.findViewById<ImageView>(SoulmatchR.id.back)
            .setOnClickListener {
                if (ViewClickUtils.isFastDoubleClick(it)) return@setOnClickListener
                GlobalScope.launch(Dispatchers.Main) {
                    dismiss()
                }.bindTo(it)
            }
        // The title guideline is pushed down by the status bar height so the header clears the
        // status bar in this full-height window.
        parent.findViewById<Guideline>(SoulmatchR.id.titleGuideline).setGuidelineBegin(
            StatusBarUtil.getStatusBarHeight(context)
        )
    }

    override fun isTouchOutsideDismissible(): Boolean {
        return false
    }

    /**
     * Dimming is turned off both by setting the amount to 0 and by clearing FLAG_DIM_BEHIND, so
     * the screen behind is not darkened.
     */
    override fun configureWindow(dialog: Dialog) {
        dialog.window?.run {
            decorView.setPadding(0, 0, 0, 0)
            setDimAmount(0f)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            // Top-aligned, sized to the screen in portrait orientation
            val lp = attributes
            lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            // The smaller screen side always becomes the width and the larger side the height,
            // overriding the MATCH_PARENT set above; a 2340x1080 landscape reading still gives
            // width 1080 and height 2340, the same as 1080x2340.
            val displayWidth = ScreenUtil.getScreenWidth(context)
            val displayHeight = ScreenUtil.getScreenHeight(context)
            lp.width = if (displayWidth < displayHeight) displayWidth else displayHeight
            lp.height = if (displayWidth < displayHeight) displayHeight else displayWidth
            attributes = lp
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
