/*
 * Robolectric tests that place shared widgets in a FragmentActivity's content view, drive them
 * with clicks, scrolls, dialog taps and looper idling, and then check callbacks, texts, check
 * states and drawn pixels. Each test builds its own widget. Views go through place, and dialogs
 * are read back with ShadowDialog.getLatestDialog once the main looper has run. Only the drag test
 * asks for native graphics, because only it reads pixels from a bitmap.
 */
package com.galleza.soulmatch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.ui.widget.recycler.adapter.BaseViewHolder
import app.shared.core.ui.widget.recycler.adapter.LoadMoreListener
import com.galleza.deep.R
import com.galleza.soulmatch.view.PostActionDialog
import com.galleza.soulmatch.view.drag_photo.ParentView
import com.galleza.soulmatch.view.gender.SelectionDialog
import com.quavatro.ingkee.base.ui.recycleview.base.BaseNewRecyclerAdapter
import com.quavatro.ingkee.base.ui.recycleview.base.DefaultLoadMoreView
import com.quavatro.tenon.common.view.GlobalTitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The shared widgets no screen of the app places yet, each on a plain screen as a screen would place it. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own activity
     * that Robolectric has created, started and resumed.
     */
    private val activity = Robolectric.setupActivity(FragmentActivity::class.java)

    /**
     * Gives the view a fixed 720 by 1000 size, so scroll distances and pixel coordinates in the
     * tests are known. It idles the main looper so the layout pass and any posted work run before
     * the test acts.
     */
    private fun <V : View> place(view: V): V = view.also {
        activity.findViewById<ViewGroup>(android.R.id.content).addView(it, ViewGroup.LayoutParams(720, 1000))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun titleBarHandsTapsToItsListenersAndIgnoresButtonsWithNone() {
        val bar = place(GlobalTitleBar(activity))
        var backs = 0
        bar.setOnClick { backs++ }
        bar.setStyle(4)
        assertEquals(View.VISIBLE, bar.rbtnButton.visibility)
        // No listeners are set here for the right button or the quit button. The test expects taps
        // on them to count nothing, so the three taps leave backs at 1.
        bar.rbtnButton.performClick()
        bar.quitButton.performClick()
        bar.backContainer.performClick()
        assertEquals(1, backs)
    }

    @Test
    fun theLoadMoreFooterAsksForMoreAtTheBottomOnceUntilMoreArrives() {
        val list = place(RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) })
        val adapter = object : BaseNewRecyclerAdapter<String>() {
            override fun createItemViewHolder(view: View, viewType: Int) = object : BaseViewHolder<String>(view) {
                override fun bind(position: Int, model: String?) {
                    super.bind(position, model)
                    (itemView as TextView).text = model
                }
            }
        }.apply { setLoadingLayoutId(R.layout.item_recently_login_user_tag) }
        val footer = DefaultLoadMoreView(activity)
        var asked = 0
        adapter.setLoadMore(footer, object : LoadMoreListener {
            override fun onLoadMore() {
                asked++
            }
        })
        list.adapter = adapter
        // Starts with 30 rows of text, so the list is long enough to scroll.
        adapter.setData((1..30).map { "row $it" })
        ShadowLooper.idleMainLooper()
        // Two scrolls of 5000 px both reach the bottom, yet asked stays at 1. While a load is
        // pending the footer shows its loading text and holds back a second request.
        list.scrollBy(0, 5000)
        list.scrollBy(0, 5000)
        assertEquals(1, asked)
        assertEquals("加载中，请稍后...", footer.findViewById<TextView>(R.id.tvLoadMore).text.toString())
        // Appending the next 30 rows clears the footer text straight away, even before the looper
        // runs.
        adapter.appendData((31..60).map { "row $it" })
        assertEquals("", footer.findViewById<TextView>(R.id.tvLoadMore).text.toString())
        ShadowLooper.idleMainLooper()
        // Once more data has arrived, reaching the bottom again asks a second time. The item count
        // of 61 is the 60 rows plus the footer.
        list.scrollBy(0, 10000)
        assertEquals(2, asked)
        assertEquals(61, adapter.itemCount)
    }

    @Test
    fun theGenderSelectionKeepsOneBoxCheckedAndConfirmsTheChoice() {
        var chosen: Pair<Int, Int>? = null
        // The dialog is built with 0 and 3, and the confirm callback keeps only its first two
        // values.
        SelectionDialog(activity, 0, 3).apply { setOnConfirm { gender, timbre, _ -> chosen = gender to timbre } }.show()
        ShadowLooper.idleMainLooper()
        val sheet = ShadowDialog.getLatestDialog()
        val male = sheet.findViewById<CheckBox>(R.id.mCbGenderMale)
        // Tapping the already checked male box a second time must leave it checked, with the
        // female box still unchecked.
        male.performClick()
        male.performClick()
        assertTrue(male.isChecked)
        assertFalse(sheet.findViewById<CheckBox>(R.id.mCbGenderFemale).isChecked)
        sheet.findViewById<View>(R.id.mBtnConfirm).performClick()
        // After tapping male, the confirmed pair is gender 1 and timbre 0.
        assertEquals(1 to 0, chosen)
    }

    @Test
    fun thePostSheetDeletesAnOwnPostAndReportsAnother() {
        val actions = mutableListOf<Int>()
        // Runs once for the user's own post and once for someone else's. The expected actions, 2
        // for delete and then 1 for report, are collected in that order.
        for (own in listOf(true, false)) {
            PostActionDialog(activity, own) { actions += it }.show()
            ShadowLooper.idleMainLooper()
            val sheet = ShadowDialog.getLatestDialog()
            val action = sheet.findViewById<TextView>(R.id.action_item_action)
            assertEquals(if (own) "删除动态" else "举报动态", action.text.toString())
            action.performClick()
            ShadowLooper.idleMainLooper()
            // Tapping the action must also dismiss the sheet.
            assertFalse(sheet.isShowing)
            // Moves the clock on by one second, so the second round's tap does not come at the
            // same clock time as the first.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        }
        assertEquals(listOf(2, 1), actions)
    }

    /**
     * NATIVE graphics mode makes Canvas drawing fill the bitmap with real pixels, so getPixel can
     * be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theDragLayerDrawsTheDraggedRowWhereItIsMoved() {
        val parent = ParentView(activity)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        parent.addView(list, FrameLayout.LayoutParams(720, 1000))
        place(parent)
        val row = View(activity).apply { setBackgroundColor(Color.RED) }
        // The red row is laid out at 100 by 50 before the snapshot is taken, so the snapshot has a
        // size.
        row.layout(0, 0, 100, 50)
        val holder = shared.app.core.widget.drag.DragViewHolder(row)
        parent.captureSnapshot(holder)
        // Moves the snapshot by 300 px right and 400 px down. The row then covers x 300 to 400 and
        // y 400 to 450, and (350, 425) is its centre.
        parent.onChildDraw(Canvas(), list, holder, 300f, 400f, ItemTouchHelper.ACTION_STATE_DRAG, true)
        val shot = Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888)
        parent.draw(Canvas(shot))
        assertEquals(Color.RED, shot.getPixel(350, 425))
        parent.clearSnapshot()
        val cleared = Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888)
        parent.draw(Canvas(cleared))
        // After clearSnapshot the same pixel is 0, fully transparent, so nothing is drawn there
        // any more.
        assertEquals(0, cleared.getPixel(350, 425))
    }

    @Test
    fun aPullToRefreshLayoutAnimatesTheAppsHeaderWhileItRefreshes() {
        val layout = place(com.scwang.smart.refresh.layout.SmartRefreshLayout(activity).apply { addView(RecyclerView(activity)) })
        // The header image's drawable must be an AnimationDrawable, or this cast throws.
        val loading = layout.findViewById<ImageView>(R.id.soulmatch_refresh_header_img).drawable as AnimationDrawable
        assertFalse(loading.isRunning)
        layout.autoRefresh()
        // One second of idling lets autoRefresh reach the refreshing state and start the
        // animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(loading.isRunning)
        // with no refresh listener the layout finishes by itself after 3 s
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertFalse(loading.isRunning)
    }
}
