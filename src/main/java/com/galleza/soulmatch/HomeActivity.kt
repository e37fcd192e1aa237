/*
 * Hosts the home tabs as fragments in one container. Each tab's fragment is added on its first
 * selection, with the tab id as its tag, and after that it is only hidden and shown. Each
 * bottom-bar item carries the same id as its view tag, so selectTabById matches bar items and
 * fragments by that one string. A tap on the tab already shown refreshes its page instead. Once
 * the tabs are built, privacy consent gates the dialog queue, and permission results are forwarded
 * to every attached fragment that implements PermissionCallback.
 */
package com.galleza.soulmatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.feature.common.PageCallback
import app.main.common.PermissionCallback
import app.main.core.RefreshableTab
import app.main.core.TabPage
import com.galleza.deep.R
import com.galleza.soulmatch.component.SignInManager
import com.galleza.soulmatch.hall.RecommendFragment
import com.galleza.soulmatch.privacy.PrivacyDialog
import com.galleza.soulmatch.link.fragment.VideoDateFragment
import com.galleza.soulmatch.message.MessageFragment
import com.galleza.soulmatch.viewmodel.HomeViewModel

/** The home screen: one tab a page, switched by the bottom bar or by [selectTabById]. */
class HomeActivity : AppCompatActivity() {

    class Launcher(private val context: Context, private val tabId: String?) {
        fun start() {
            val intent = Intent(context, HomeActivity::class.java).putExtra(EXTRA_TAB, tabId)
            // A context that is not an activity has no task to start into, so starting from it
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * With a null page, selecting the tab hides every fragment and adds nothing.
     */
    private class Tab(val id: String, val title: Int, val page: (() -> Fragment)?)

    private val tabs = listOf(
        Tab(TAB_RECOMMEND, R.string.tab_recommend) { RecommendFragment() },
        Tab(TAB_TIMELINE, R.string.tab_timeline) { TimelineFragment() },
        Tab(TAB_VIDEO_DATE, R.string.tab_video_date) { VideoDateFragment() },
        Tab(TAB_MESSAGE, R.string.tab_message) { MessageFragment() },
        Tab(TAB_MINE, R.string.tab_mine) { MinePageFragment() },
    )

    var currentTabId: String = TAB_RECOMMEND
        private set

    /** Shared with the pages, which only look it up (the mine page's factory throws): made before any page. */
    private val homeViewModel: HomeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Reading the property forces the lazy viewModels() delegate, so the view model is created
        // here, ahead of the tab pages that look it up.
        homeViewModel.didDailyTaskLiveData
        val bar = findViewById<LinearLayout>(R.id.home_tab_bar)
        tabs.forEach { tab ->
            bar.addView(TextView(this).apply {
                setText(tab.title)
                gravity = Gravity.CENTER
                tag = tab.id
                // A tap on the tab already shown refreshes its page; a tap on any other tab
                // switches to it.
                setOnClickListener { if (tab.id == currentTabId) refreshTab(tab.id) else selectTabById(tab.id) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        // When the intent has no tab extra, the recommend tab opens.
        selectTabById(intent.getStringExtra(EXTRA_TAB) ?: TAB_RECOMMEND)
        askPrivacyThenStartDialogs()
    }

    /** On first launch the privacy consent comes first: agreeing starts the dialog queue, cancelling leaves. */
    private fun askPrivacyThenStartDialogs() {
        val prefs = getSharedPreferences(PREFS_PRIVACY, Context.MODE_PRIVATE)
        // Once consent is saved, later launches go straight to the dialogs.
        if (prefs.getBoolean(KEY_AGREED, false)) return startDialogs()
        PrivacyDialog(this).apply {
            onDialogChildViewClickListener = object : PrivacyDialog.ChildViewClickListener {
                override fun onServiceAgreementClick() {}

                override fun onPrivacyPolicyClick() {}

                // Declining the privacy terms closes the home screen.
                override fun onCancelClick() = finish()

                override fun onConfirmClick() {
                    // The saved flag is what lets the check above skip the dialog on the next
                    // launch.
                    prefs.edit().putBoolean(KEY_AGREED, true).apply()
                    startDialogs()
                }
            }
        }.show()
    }

    /** The popup banner, the floating-window prompt and the check-in, one at a time in that order. */
    private fun startDialogs() {
        ActivityDialog.check(1)
        FloatNotificationDialog.check(2)
        SignInManager.check(3)
        // The queue is started last, after the three checks have run, and shows its dialogs on
        // this activity until it is destroyed.
        DialogQueueManager.start(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without a tab extra leaves the current tab as it is.
        intent.getStringExtra(EXTRA_TAB)?.let { selectTabById(it) }
    }

    /** Shows the tab [id]; an id that names no tab leaves the current one. */
    fun selectTabById(id: String) {
        val tab = tabs.firstOrNull { it.id == id } ?: return
        currentTabId = tab.id
        val bar = findViewById<LinearLayout>(R.id.home_tab_bar)
        for (i in 0 until bar.childCount) {
            val item = bar.getChildAt(i) as TextView
            item.isSelected = item.tag == tab.id
            item.setTextColor(ContextCompat.getColor(this, if (item.isSelected) R.color.colorPrimary else R.color.tab_normal))
        }
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // Every fragment whose tag differs from the chosen id is hidden, not removed, so each page
        // keeps its state.
        fm.fragments.forEach { if (it.tag != tab.id) transaction.hide(it) }
        val shown = fm.findFragmentByTag(tab.id)
        // The first selection of, say, "message" adds a new MessageFragment tagged "message".
        // Later selections find it by that tag and only show it.
        when {
            shown != null -> transaction.show(shown)
            tab.page != null -> transaction.add(R.id.home_tab_content, tab.page.invoke(), tab.id)
        }
        // Committing now lets the lookup below find a fragment that was just added. Allowing state
        // loss lets the switch happen even after state has been saved, for example from
        // onNewIntent.
        transaction.commitNowAllowingStateLoss()
        // Only the first interface that matches is told: a page that implements PageCallback gets
        // onPageShow even if it is also a TabPage.
        when (val page = fm.findFragmentByTag(tab.id)) {
            is PageCallback -> page.onPageShow()
            is RefreshableTab -> page.loadIfEmpty()
            is TabPage -> page.onTabSelected()
        }
    }

    /** The pages that asked for runtime permissions hear which were granted and which denied. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // getOrNull counts a permission with no matching result as not granted. For example,
        // [CAMERA, MIC] with results [GRANTED, DENIED] gives granted [CAMERA] and denied [MIC];
        // with an empty result array every permission is denied.
        val granted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        val denied = permissions.filter { it !in granted }
        supportFragmentManager.fragments.filterIsInstance<PermissionCallback>().forEach {
            // Each callback gets its own mutable copy, and a list that is empty is not sent.
            if (granted.isNotEmpty()) it.onPermissionsGranted(granted.toMutableList())
            if (denied.isNotEmpty()) it.onPermissionsDenied(denied.toMutableList())
        }
    }

    /** A second tap on the shown tab: its page refreshes. */
    private fun refreshTab(id: String) {
        // The same order of precedence as selectTabById applies here.
        when (val page = supportFragmentManager.findFragmentByTag(id)) {
            is PageCallback -> page.onPageRefresh()
            is RefreshableTab -> page.refresh()
            is TabPage -> page.refreshPage()
        }
    }

    companion object {
        /**
         * The intent extra that names which tab to open.
         */
        const val EXTRA_TAB = "tab"
        /**
         * The tab ids serve both as bar-item tags and as fragment tags.
         */
        const val TAB_RECOMMEND = "recommend"
        const val TAB_TIMELINE = "timeline"
        const val TAB_VIDEO_DATE = "videodate"
        const val TAB_MESSAGE = "message"
        const val TAB_MINE = "mine"
        private const val PREFS_PRIVACY = "privacy"
        private const val KEY_AGREED = "agreed"
    }
}
