/*
 * Covers the video date settings page a woman uses: agreeing to the clause, picking a cover and a
 * date video through MediaPickDialog, sending both for review and opening her evaluations.
 * signedInWoman seeds a completed female profile on the server and in local prefs, so sign-in
 * lands on home. settings() opens the page by link and agrees to the clause. picker() and grid()
 * open a picker and wait until its grid is filled. FakeMediaStore supplies the media, and the
 * grids list items newest first, so the order in which a test adds them fixes their positions.
 */
package com.galleza.soulmatch

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galleza.common.util.UserManager
import com.galleza.deep.R
import com.galleza.soulmatch.link.VideoDateSelfEvaluateActivity
import com.galleza.soulmatch.link.VideoDateSettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.UserBackend

@RunWith(RobolectricTestRunner::class)
class VideoDateSettingTest {
    private val driver = AppDriver()
    private val dates = driver.server.dates

    @Before
    fun media() {
        // Installed before each test, so the items a test adds are what the picker lists.
        FakeMediaStore.install()
        // The date settings store outlives an earlier test's app: on a new phone the clause is not agreed to yet.
        com.galleza.soulmatch.link.viewmodel.VideoDateMainPageViewModel.dateSp.put(
            com.galleza.soulmatch.link.viewmodel.VideoDateSettingViewModel.APPOINTMENT, true, false)
    }

    @After
    fun close() = driver.close()

    /** A woman signed in on the home screen, her profile completed on this phone before. */
    private fun signedInWoman(): UserBackend.Profile {
        // nextUid++ takes a fresh id and moves the counter on for any later user.
        val her = UserBackend.Profile(driver.server.users.state.nextUid++, "13800000041").apply {
            nick = "Amy"; gender = 0; birth = "2000-01-01"; portrait = "http://127.0.0.1/amy.jpg"; height = "165cm"
            job = "教师"; description = "hi"; authentication = 1
        }
        driver.server.users.state.users[her.id] = her
        // Written before launch so the app finds it at sign-in.
        app.feature.common.prefs.PrefStore("CompleteInfoCheckModule").put("userId", true, her.id)
        driver.launch()
        driver.signIn(her.phone)
        driver.waitFor { driver.current is HomeActivity }
        return her
    }

    /** The settings page through its link, the clause agreed to the first time. */
    private fun settings(): VideoDateSettingActivity {
        // The page is cast at once, so openLink must leave it in front.
        driver.openLink("deep://app?pname=videodatesetting")
        val page = driver.current as VideoDateSettingActivity
        val clause = page.findViewById<TextView>(R.id.videoDateClause)
        // The clause text comes from the server, and the agree button is tapped only after it has
        // loaded.
        driver.waitFor { clause.text.contains(dates.state.clause) }
        page.findViewById<View>(R.id.videoDateClauseAgree).performClick()
        // Once the clause is agreed to, the price row shows 20 coins a minute.
        driver.waitFor { page.findViewById<TextView>(R.id.videoDateSettingPrice)?.text?.toString() == "20金币/分钟" }
        return page
    }

    /** Opens the picker of the setting item [item] and answers its view. */
    private fun picker(page: FragmentActivity, item: Int): View {
        // Each setting item is a ViewGroup with its own image view, and tapping that view opens
        // the picker.
        page.findViewById<ViewGroup>(item).findViewById<View>(R.id.videoDateSettingItemImage).performClick()
        driver.waitFor { page.supportFragmentManager.fragments.any { it is MediaPickDialog && it.view != null } }
        // It reads the media store once its rising animation is over.
        driver.idle(1000)
        // single() expects exactly one picker to be open.
        return page.supportFragmentManager.fragments.filterIsInstance<MediaPickDialog>().single().requireView()
    }

    /** The grid of [page] (0 images, 1 videos) once it shows [count] items. */
    private fun grid(picker: View, page: Int, count: Int): RecyclerView {
        val pager = picker.findViewById<ViewPager>(R.id.mediaPickViewPager)
        // Page 1 selects the pager child with a VideoAdapter, and page 0 selects the other child.
        val grid = (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }
            .single { (it.adapter is MediaPickDialog.VideoAdapter) == (page == 1) }
        // Both counts must match, so every cell has a view holder for cell() to find.
        driver.waitFor { grid.adapter!!.itemCount == count && grid.childCount == count }
        return grid
    }

    /**
     * Fails with a null error if the position is not laid out, which is why grid() waits first.
     */
    private fun RecyclerView.cell(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun theCoverPickerNumbersTheChoiceMasksTheRestOnAnyAlbumAndPreviewsTheTappedPicture() {
        FakeMediaStore.addImage("Camera", "beach")
        FakeMediaStore.addImage("Screenshots", "chat")
        FakeMediaStore.addImage("Camera", "garden")
        signedInWoman()
        val page = settings()
        val picker = picker(page, R.id.videoDateSettingCover)
        // The cover picker offers only images: its video tab is hidden.
        assertFalse(picker.findViewById<View>(R.id.mediaPickVideo).isShown)
        // Three images, newest first: garden at 0, chat at 1 and beach at 2.
        val all = grid(picker, 0, 3)

        // The oldest, beach, is chosen: numbered 1, and the one allowed is taken, so the others are masked.
        all.cell(2).findViewById<View>(R.id.mediaPickSelectClick).performClick()
        driver.idle()
        assertEquals("1", all.cell(2).findViewById<TextView>(R.id.mediaPickSelect).text.toString())
        assertEquals(View.VISIBLE, all.cell(0).findViewById<View>(R.id.mediaPickMask).visibility)
        // The next button shows the count chosen, 1.
        assertEquals("下一步(1)", picker.findViewById<TextView>(R.id.mediaPickNext).text.toString())
        // The preview opens on the picture tapped, where the album has it.
        val preview = picker.findViewById<RecyclerView>(R.id.mediaPickPreviewRecyclerView)
        // The tap also opens the preview, scrolled to position 2, the same index as in the grid.
        driver.waitFor { preview.isShown && (preview.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 2 }
        picker.findViewById<View>(R.id.mediaPickBack).performClick()
        driver.waitFor { !preview.isShown }

        // The Camera album, listed by folder: garden stays masked there too.
        picker.findViewById<View>(R.id.mediaPickPhoto).performClick()
        val albums = picker.findViewById<LinearLayout>(R.id.mediaPickAlbumSelect)
        val camera = (0 until albums.childCount).map { albums.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.mediaPickAlbumName).text.toString() == "Camera" }
        // Camera holds beach and garden, so its count is 2.
        assertEquals("2", camera.findViewById<TextView>(R.id.mediaPickAlbumCount).text.toString())
        camera.performClick()
        val folder = grid(picker, 0, 2)
        // In the folder, garden is newest and sits at cell 0, still masked. Beach at cell 1 keeps
        // the number 1 from the full grid.
        assertEquals(View.VISIBLE, folder.cell(0).findViewById<View>(R.id.mediaPickMask).visibility)
        assertEquals("1", folder.cell(1).findViewById<TextView>(R.id.mediaPickSelect).text.toString())

        picker.findViewById<View>(R.id.mediaPickNext).performClick()
        driver.waitFor { page.supportFragmentManager.fragments.none { it is MediaPickDialog } }
        val cover = page.findViewById<ViewGroup>(R.id.videoDateSettingCover)
        // Choosing a cover closes the picker and shows the item's info view.
        assertTrue(cover.findViewById<View>(R.id.videoDateSettingItemInfo).isShown)
    }

    @Test
    fun aWomanAgreesToTheClauseSetsHerDateVideoAndCoverForReviewAndFindsHerEvaluations() {
        // Added in this order, walk is newest and sits at cell 0, while the 3-second short is at
        // cell 1.
        FakeMediaStore.addVideo("short", 3)
        FakeMediaStore.addVideo("walk", 10)
        FakeMediaStore.addImage("Camera", "face")
        val her = signedInWoman()
        val page = settings()
        val confirm = page.findViewById<TextView>(R.id.videoDateSettingConfirm)
        // Confirm stays disabled until both a video and a cover are chosen.
        assertFalse(confirm.isEnabled)

        // Videos only, and only of 5 to 15 s: the 3 s one can't be picked.
        val videoPicker = picker(page, R.id.videoDateSettingVideo)
        // The video picker hides the photo tab.
        assertFalse(videoPicker.findViewById<View>(R.id.mediaPickPhoto).isShown)
        val videos = grid(videoPicker, 1, 2)
        // Short lasts 3 s, below the 5 s lower bound, so its cell is masked.
        assertEquals(View.VISIBLE, videos.cell(1).findViewById<View>(R.id.mediaPickMask).visibility)
        videos.cell(0).findViewById<View>(R.id.mediaPickSelectClick).performClick()
        videoPicker.findViewById<View>(R.id.mediaPickNext).performClick()
        driver.waitFor { page.supportFragmentManager.fragments.none { it is MediaPickDialog } }

        val coverPicker = picker(page, R.id.videoDateSettingCover)
        // Face is the only image, so the cover grid has one cell.
        grid(coverPicker, 0, 1).cell(0).findViewById<View>(R.id.mediaPickSelectClick).performClick()
        coverPicker.findViewById<View>(R.id.mediaPickNext).performClick()
        driver.waitFor { confirm.isEnabled }

        confirm.performClick()
        driver.waitFor { driver.dialogs.any { it.findViewById<TextView>(android.R.id.message)?.text?.contains("2-3个工作日") == true } }
        val setting = dates.state.settings.getValue(her.id)
        // The server stored an mp4 video URL, a non-empty video cover URL and a cover URL ending
        // in the picked image's name.
        assertTrue(setting.videoUrl.endsWith(".mp4") && setting.videoCoverUrl.isNotEmpty() && setting.coverUrl.endsWith("face.jpg"))
        // Both review flags are 1, which the page shows below as its under-review status.
        assertEquals(1 to 1, setting.videoReview to setting.coverReview)
        driver.waitFor { page.findViewById<ViewGroup>(R.id.videoDateSettingVideo).findViewById<TextView>(R.id.videoDateSettingStatus).text.toString() == "审核中" }
        // button1 is the dialog's positive button.
        driver.dialogs.last().findViewById<View>(android.R.id.button1).performClick()

        page.findViewById<View>(R.id.videoDateSettingEvaluate).performClick()
        driver.waitFor { driver.current is VideoDateSelfEvaluateActivity }
        // The evaluations page belongs to her: the logged-in uid is still her id.
        assertEquals(her.id, UserManager.ins().uid)
    }
}
