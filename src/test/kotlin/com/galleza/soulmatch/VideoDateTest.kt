/*
 * Exercises the video date hall and calls. It tests who is listed and how the filter changes the
 * list. It follows a call from a detail page with per-minute billing and the evaluations each side
 * leaves afterwards. It also covers a woman starting and stopping dating, deleting evaluations by
 * tag, and the coin and camera/microphone checks before a call. woman() seeds a reviewed woman on
 * the server who is dating now, and dateTab() signs in a new man from a given province and opens
 * the date tab. The other phone acts only through the server, with calls.respond or a raw HTTP
 * post. After each test the activity's static linking flag and the driver are both reset.
 */
package com.galleza.soulmatch

import android.Manifest
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.UserManager
import com.galleza.deep.R
import com.galleza.soulmatch.link.VideoDateDetailActivity
import com.galleza.soulmatch.link.VideoDateEndEvaluateActivity
import com.galleza.soulmatch.link.VideoDateSelfEvaluateActivity
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.link.view.VideoDateFilterDialog
import com.galleza.soulmatch.user.charge.UserChargeDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.slider.RangeSlider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.UserBackend

@RunWith(RobolectricTestRunner::class)
class VideoDateTest {
    private val driver = AppDriver()
    private val dates = driver.server.dates

    @After
    fun close() {
        // The linking flag is set on the class rather than on an instance, so it is cleared before
        // the next test's app runs.
        VideoLinkOne2OneActivity.setLinking(false)
        driver.close()
    }

    /** A woman of another phone whose date passed review and who is dating now, as the stand-in holds her. */
    private fun woman(nick: String, birth: String, location: String, price: Int = 20) = with(driver.server.users.state) {
        // Empty phone: she never signs in on this device.
        UserBackend.Profile(nextUid++, "").also {
            it.nick = nick
            it.gender = 0
            it.birth = birth
            it.location = location
            users[it.id] = it
            dates.state.settings[it.id] = server.DateBackend.Setting(it.id).apply {
                this.price = price
                videoUrl = "http://127.0.0.1/$nick.mp4"
                // The player plays it as a 5 s video.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(videoUrl)),
                    ShadowMediaPlayer.MediaInfo(5000, 0))
                coverUrl = "http://127.0.0.1/$nick.jpg"
            }
            // Being in the dating set is what lists her in the hall.
            dates.state.dating += it.id
        }
    }

    /** A new man from [location] logged in, on the date tab. */
    private fun dateTab(location: String): RecyclerView {
        driver.launch()
        driver.signInAsNewMale("13800000031")
        // His location is set on the server after sign-in and before the hall loads, so the hall
        // filters by it.
        driver.server.users.state.users[UserManager.ins().uid]!!.location = location
        driver.waitFor { driver.current is HomeActivity }
        val home = driver.current as HomeActivity
        home.findViewById<LinearLayout>(R.id.home_tab_bar).findViewWithTag<View>(HomeActivity.TAB_VIDEO_DATE).performClick()
        // The list is returned at once, and callers wait for its items.
        return home.findViewById(R.id.videoDateRecyclerView)
    }

    private fun names(list: RecyclerView): List<String> {
        // Waits until every adapter item has a laid-out child, so the names cover the whole list.
        driver.waitFor { list.childCount == list.adapter?.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.videoDateName).text.toString() }
    }

    @Test
    fun hallListsDatingWomenOfMyProvinceAndTheFilterNarrowsByAgeOrWidens() {
        woman("Amy", "2000-01-01", "广东")
        woman("Beth", "1980-01-01", "广东")
        woman("Cora", "2001-01-01", "北京")
        val list = dateTab("广东")
        // Cora is from another province, so by default only two women are listed.
        driver.waitFor { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Amy", "Beth"), names(list))

        // Any province, and 30 or older: the thumbs dragged to 30 and the top.
        driver.current!!.findViewById<View>(R.id.videoDateFilter).performClick()
        driver.waitFor { driver.dialogs.any { it.findViewById<View>(R.id.videoDateUnlimited) != null } }
        val sheet = driver.dialogs.last { it.findViewById<View>(R.id.videoDateUnlimited) != null }.window!!.decorView
        // Ticking the unlimited box lifts the province bound, and idling lets the sheet update.
        sheet.findViewById<CheckBox>(R.id.videoDateUnlimited).performClick()
        ShadowLooper.idleMainLooper()
        val slider = sheet.findViewById<RangeSlider>(R.id.videoDateAgeSeekBar)
        // The thumbs are set in code, so the dialog's listener is then called by hand with
        // fromUser true, as a drag would call it.
        slider.values = listOf(30f, 51f)
        val dialog = (driver.current as HomeActivity).supportFragmentManager.fragments.filterIsInstance<VideoDateFilterDialog>().single()
        VideoDateFilterDialog.AgeSliderListener(sheet.findViewById<FrameLayout>(R.id.content_layout), dialog).onValueChange(slider, 30f, true)
        // With the upper thumb at 51, the label shows only the lower bound.
        assertEquals("30岁以上", sheet.findViewById<TextView>(R.id.videoDateAgeText).text.toString())
        sheet.findViewById<View>(R.id.videoDateConfirm).performClick()
        driver.waitFor { list.adapter?.itemCount == 1 }
        // Across all provinces, Beth is the only one in the 30-and-over range.
        assertEquals(listOf("Beth"), names(list))
    }

    @Test
    fun aManDatesHerFromTheDetailPageThenEachEvaluatesTheOther() {
        val amy = woman("Amy", "2000-01-01", "广东", price = 40)
        val list = dateTab("广东")
        driver.waitFor { list.adapter?.itemCount == 1 }
        names(list)
        val me = UserManager.ins().uid
        // 100 coins against a price of 40: enough for one minute.
        driver.server.charge.state.gold[me] = 100
        // Granted first so the call starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

        list.getChildAt(0).findViewById<View>(R.id.videoDateCover).performClick()
        driver.waitFor { driver.current is VideoDateDetailActivity }
        val detail = driver.current!!
        assertEquals("40金币/分钟", detail.findViewById<TextView>(R.id.videoDatePrice).text.toString())
        detail.findViewById<View>(R.id.videoDateStartLink).performClick()
        // The call screen calls her (1) from a date (3), and her phone rings.
        driver.waitFor { driver.current is VideoLinkOne2OneActivity }
        val screen = driver.current!!
        // The intent extras hold her id under other, 1 under status and 3 under from_match.
        assertEquals(listOf(amy.id, 1, 3), listOf("other", "status", "from_match").map { screen.intent.getIntExtra(it, 0) })
        driver.waitFor { driver.server.calls.state.calls.any { it.caller == me && it.callee == amy.id } }
        // single(): exactly one date call was recorded.
        val date = dates.state.calls.single()
        assertEquals(listOf(me, amy.id), listOf(date.caller, date.callee))

        // Her answer links the call (her stream plays as any media would): the clock runs and he pays her price for the minute.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // The server answers the call on her behalf.
        driver.server.calls.respond(amy.id, 0)
        driver.waitFor { screen.findViewById<TextView>(R.id.link_linking_message).text.toString() == "00:01" }
        // One minute is charged when the clock starts: 100 - 40 = 60.
        assertEquals(60, driver.server.charge.state.gold[me])

        // He hangs up and the call screen opens the evaluation: he likes her voice.
        screen.findViewById<View>(R.id.link_hangup).performClick()
        driver.waitFor { driver.current is VideoDateEndEvaluateActivity }
        val evaluate = driver.current!!
        val tags = evaluate.findViewById<ChipGroup>(R.id.videoDateEndEvaluateTags)
        // One chip per tag in the server's likeTags list.
        driver.waitFor { tags.childCount == dates.state.likeTags.size }
        (0 until tags.childCount).map { tags.getChildAt(it) as Chip }.first { it.text == "声音好听" }.performClick()
        evaluate.findViewById<View>(R.id.videoDateEndEvaluateSubmit).performClick()
        driver.waitFor { evaluate.isFinishing }
        // Exactly one evaluation from him to her, carrying the chosen tag.
        assertEquals(listOf("声音好听"), dates.state.evaluations.filter { it.from == me && it.to == amy.id }.map { it.tag })

        // Her phone evaluates him after the same call; he finds it under the evaluations of him.
        post("/api/video_appointment/add_evaluate?uid=${amy.id}",
            "{\"target_uid\": $me, \"liveid\": \"${date.liveId}\", \"like_type\": 1, \"tags\": [\"很有礼貌\"]}")
        val mine = evaluations()
        driver.waitFor { chips(mine).isNotEmpty() }
        // One evaluation with that tag shows as x1.
        assertEquals(listOf("很有礼貌 x1"), chips(mine).map { it.text.toString() })
    }

    /** Sends [json] to the stand-in as another phone's app would. */
    private fun post(path: String, json: String) {
        val connection = java.net.URL(driver.server.url + path).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        // Fails the test unless the status is 200, and the body is closed unread.
        assertEquals(200, connection.responseCode)
        connection.inputStream.close()
    }

    /**
     * Opens the self-evaluation page on top with an explicit intent.
     */
    private fun evaluations(): VideoDateSelfEvaluateActivity =
        driver.open(android.content.Intent(RuntimeEnvironment.getApplication(), VideoDateSelfEvaluateActivity::class.java))
            as VideoDateSelfEvaluateActivity

    /** The chips of the shown evaluation page. */
    private fun chips(page: VideoDateSelfEvaluateActivity): List<Chip> {
        // Lets pending work settle before the pager's children are read.
        ShadowLooper.idleMainLooper()
        val pager = page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.videoDateEvaluateViewPager)
        // The shown page is the child whose left edge equals the pager's scroll offset.
        val shown = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
        val group = shown.findViewById<ChipGroup>(R.id.videoDateEvaluateTagLayout)
        return (0 until group.childCount).map { group.getChildAt(it) as Chip }
    }

    @Test
    fun aWomanWhoseDatePassedReviewStartsAndStopsDating() {
        // Built by hand like woman(), but with a phone to sign in with and a full profile.
        val her = UserBackend.Profile(driver.server.users.state.nextUid++, "13800000032").apply {
            nick = "Amy"; gender = 0; birth = "2000-01-01"; portrait = "http://127.0.0.1/amy.jpg"; height = "165cm"
            job = "教师"; description = "hi"; authentication = 1
        }
        driver.server.users.state.users[her.id] = her
        // Only the video and cover fields are set, which is enough for her setting to exist.
        dates.state.settings[her.id] = server.DateBackend.Setting(her.id).apply { videoUrl = "v"; coverUrl = "c" }
        // She is dating already: the tab shows it once its status check has answered, so no late answer races a tap.
        dates.state.dating += her.id
        // This phone has had her logged in before: her profile was completed then.
        app.feature.common.prefs.PrefStore("CompleteInfoCheckModule").put("userId", true, her.id)
        driver.launch()
        driver.signIn(her.phone)
        driver.waitFor { driver.current is HomeActivity }
        val home = driver.current as HomeActivity
        home.findViewById<LinearLayout>(R.id.home_tab_bar).findViewWithTag<View>(HomeActivity.TAB_VIDEO_DATE).performClick()
        val toggle = home.findViewById<View>(R.id.videoDatePrepare)
        val state = home.findViewById<TextView>(R.id.videoDateDateText)
        // All three must hold before the tap: both views are shown and the label has the stop
        // text.
        driver.waitFor { toggle.isShown && home.findViewById<View>(R.id.videoDateSetting).isShown && state.text.toString() == "结束约会" }
        toggle.performClick()
        driver.waitFor { state.text.toString() == "开始约会" }
        // Stopping removed her from the server's dating set.
        assertTrue(her.id !in dates.state.dating)
        // A tap more than the fast-click guard's half second later.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        toggle.performClick()
        driver.waitFor { state.text.toString() == "结束约会" }
        assertTrue(her.id in dates.state.dating)
    }

    @Test
    fun evaluationsOfMeCountByTagAndTheChosenOnesAreDeleted() {
        dateTab("广东")
        val me = UserManager.ins().uid
        // Three like evaluations (likeType 1) from uids 900 to 902, and two of them share a tag.
        listOf("很有礼貌", "很有礼貌", "颜值高").forEachIndexed { i, tag -> dates.state.evaluations += server.DateBackend.Evaluation(900 + i, me, "live$i", 1, tag) }
        // One dislike (likeType 0).
        dates.state.evaluations += server.DateBackend.Evaluation(910, me, "live9", 0, "冷场")
        val page = evaluations()
        driver.waitFor { chips(page).size == 2 }
        // Tags are grouped with their counts, in the order they first appear.
        assertEquals(listOf("很有礼貌 x2", "颜值高 x1"), chips(page).map { it.text.toString() })
        val tabs = page.findViewById<com.ogaclejapan.smarttablayout.SmartTabLayout>(R.id.videoDateEvaluateTabLayout)
        // The tab titles count tags, not evaluations: three likes under two tags read 2.
        assertEquals(listOf("喜欢（2）", "不喜欢（1）"), (0..1).map { (tabs.getTabAt(it) as TextView).text.toString() })

        // Choosing the x2 chip and confirming deletes both evaluations behind it.
        chips(page).first { it.text.startsWith("很有礼貌") }.performClick()
        page.findViewById<View>(R.id.videoDateEvaluateConfirm).performClick()
        driver.waitFor { driver.dialogs.isNotEmpty() }
        // The positive button of the confirm dialog.
        driver.dialogs.last().findViewById<TextView>(android.R.id.button1).performClick()
        driver.waitFor { chips(page).size == 1 }
        assertEquals(listOf("颜值高"), dates.state.evaluations.filter { it.to == me && it.likeType == 1 }.map { it.tag })
        driver.waitFor { (tabs.getTabAt(0) as TextView).text.toString() == "喜欢（1）" }
    }

    @Test
    fun aDateWithoutTheCoinsForAMinuteOpensTheChargeSheet() {
        woman("Amy", "2000-01-01", "广东", price = 40)
        val list = dateTab("广东")
        driver.waitFor { list.adapter?.itemCount == 1 }
        names(list)
        // 39 coins against a price of 40 is short of one minute.
        driver.server.charge.state.gold[UserManager.ins().uid] = 39
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        list.getChildAt(0).findViewById<View>(R.id.videoDateStartLink).performClick()
        driver.waitFor { (driver.current as HomeActivity).supportFragmentManager.fragments.any { it is UserChargeDialog } }
        // No date call reached the server.
        assertTrue(dates.state.calls.isEmpty())
    }

    @Test
    fun withoutCameraAndMicrophoneTheDateAsksForThemAndADenialIsExplained() {
        woman("Amy", "2000-01-01", "广东")
        val list = dateTab("广东")
        driver.waitFor { list.adapter?.itemCount == 1 }
        names(list)
        // No permissions were granted, so the tap asks for both.
        list.getChildAt(0).findViewById<View>(R.id.videoDateStartLink).performClick()
        ShadowLooper.idleMainLooper()
        val home = driver.current as HomeActivity
        val asked = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Answers the request with both denied; -1 is PackageManager.PERMISSION_DENIED.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1, -1))
        assertEquals("请打开相机权限和麦克风权限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // A denial also leaves no call on the server.
        assertTrue(dates.state.calls.isEmpty())
    }
}
