/*
 * Exercises profile-related screens through deep links and direct launches: one's own and another
 * user's profile, the nickname editor, profile items, the voice card entry, the visitors list with
 * its VIP unlock, and the list of users who liked a card. Each test signs in, seeds the driver's
 * server state (users, gold, cards, visits, likes), opens a screen, acts on its views and checks
 * both the screen and the server. Some server events are made from "another phone" by plain HTTP
 * calls to the server's URL, so they arrive as if from a second client. The helpers `text`,
 * `item`, `items` and `rows` always read from whatever screen the driver currently reports, so
 * they are only meaningful after a wait has confirmed which activity that is.
 */
package com.galleza.soulmatch

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galleza.deep.R
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.voice.VoiceCardCreateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /**
     * Gives null when the view is absent from the current screen, which lets waits compare it
     * while the screen is still changing.
     */
    private fun text(id: Int) = driver.current!!.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun ownProfileMoreEditsTheNicknameAndTheProfileShowsIt() {
        val uid = driver.startSignedIn("13800000042")
        driver.openLink("deep://app?pname=userpage&uid=$uid")
        // A fresh account's nick is "user" followed by its phone number, so that is the title
        // first shown.
        driver.waitFor { driver.current is UserInfoActivity && text(R.id.barTitle) == "user13800000042" }
        driver.current!!.findViewById<View>(R.id.userInfoMore).performClick()
        driver.waitFor { driver.current!!.findViewById<EditText>(R.id.textEditText)?.text?.toString() == "user13800000042" }

        val edit = driver.current!!.findViewById<EditText>(R.id.textEditText)
        // A whitespace-only nick must be refused with the toast checked below; the same edit field
        // is then reused for a valid name.
        edit.setText("   ")
        driver.current!!.findViewById<View>(R.id.bar_right_btn).performClick()
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())
        edit.setText("Neo")
        driver.current!!.findViewById<View>(R.id.bar_right_btn).performClick()
        // The new nick must reach the server's user record and then the profile title.
        driver.waitFor { driver.server.users.state.users[uid]!!.nick == "Neo" }
        driver.waitFor { driver.current!!.findViewById<TextView>(R.id.barTitle)?.text?.toString() == "Neo" }
    }

    @Test
    fun myProfileLinkOpensTheNicknameEditor() {
        driver.startSignedIn("13800000046")
        driver.openLink("deep://app?pname=userprofile")
        driver.waitFor { driver.current is UserInfoActivity && driver.current!!.findViewById<EditText>(R.id.textEditText)?.text?.toString() == "user13800000046" }
    }

    @Test
    fun anotherProfileOffersMessageVideoChatAndBlocking() {
        val me = driver.startSignedIn("13800000043")
        val amy = driver.addUser("Amy")
        driver.openLink("deep://app?pname=userpage&uid=${amy.id}")
        driver.waitFor { driver.current is UserInfoActivity && text(R.id.barTitle) == "Amy" }
        val profile = driver.current!!
        // The block of actions for another user's profile is visible only when the profile is not
        // mine.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.userInfoOther).visibility)

        // Video chat: no coins for a minute yet, then enough.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        profile.findViewById<View>(R.id.llVideoChat).performClick()
        // My gold is unset at this point, so the first click gives the low-balance toast and no
        // call screen.
        driver.waitFor { ShadowToast.showedToast("金币不足，请先充值哦") }
        driver.server.charge.state.gold[me] = 100
        driver.idle()
        profile.findViewById<View>(R.id.llVideoChat).performClick()
        driver.waitFor { driver.current is VideoLinkOne2OneActivity }
        // Finishing the call screen must bring back the same profile instance, which later clicks
        // rely on.
        driver.current!!.finish()
        driver.waitFor { driver.current === profile }

        profile.findViewById<View>(R.id.userInfoMore).performClick()
        driver.idle()
        val menu = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Item 1 of the "more" menu is the block entry; it must add Amy to my block list on the
        // server and show the confirming toast.
        menu.listView.performItemClick(null, 1, 1)
        driver.waitFor { amy.id in driver.server.profile.state.blacks[me].orEmpty() }
        driver.waitFor { ShadowToast.showedToast("已拉黑") }

        profile.findViewById<View>(R.id.userInfoMsg).performClick()
        driver.waitFor { driver.current is IMMessageListActivity }
    }

    @Test
    fun profileItemsShowTheStoredProfileAndTheVerifyItemInvitesAnotherAndVerifiesMe() {
        val me = driver.startSignedIn("13800000047")
        val amy = driver.addUser("Amy").apply { height = "165cm"; job = "教师"; emotion = "单身"; description = "你好"; isVip = true }
        // Age in whole years since 2000-01-01, the birthday the expected first row is written
        // against; computing it keeps the test right as time passes.
        val age = java.time.Period.between(java.time.LocalDate.of(2000, 1, 1), java.time.LocalDate.now()).years
        driver.openLink("deep://app?pname=userpage&uid=${amy.id}")
        // Each item is one TextView; the rows show the basic facts, the verify entry, the ID with
        // a VIP mark and the self-description, in that order.
        driver.waitFor { items() == listOf("女  $age   身高  165cm   职业  教师   感情状态  单身", "真人认证  邀请认证", "ID  ${amy.id}  VIP", "内心独白  你好") }
        // Item 1 is the verify row; on another's profile a tap records an invite from me to Amy
        // and the row text changes.
        item(1).performClick()
        driver.waitFor { (me to amy.id) in driver.server.messages.state.verifyInvites && items()[1] == "真人认证  已邀请" }

        // Mine: a new man has not given his height, job or feelings, so it asks to be completed.
        driver.openLink("deep://app?pname=userpage&uid=$me")
        // On my own profile the first row's tail depends on defaults, so only its start is
        // checked; item 1 then opens my own verification.
        driver.waitFor { items().drop(1) == listOf("真人认证  去认证", "ID  $me", "完善资料") && items()[0].startsWith("男  ") }
        item(1).performClick()
        driver.waitFor { driver.current is com.galleza.soulmatch.user.verify.UserVerifyActivity }
    }

    @Test
    fun voiceCardLinkOpensTheCardMakerWithoutACardAndTheProfileWithOne() {
        val uid = driver.startSignedIn("13800000041")
        driver.openLink("deep://app?pname=createvoicecard")
        driver.waitFor { driver.current is VoiceCardCreateActivity }
        // Once the server lists my uid as having a voice card, the same link leads to the profile
        // instead of the card maker.
        driver.server.profile.state.voiceCards += uid
        driver.openLink("deep://app?pname=createvoicecard")
        driver.waitFor { driver.current is UserInfoActivity }
    }

    @Test
    fun visitorsOfMyProfileAreBlurredUntilTheVipPageReportsVip() {
        val me = driver.startSignedIn("13800000044")
        val amy = driver.addUser("Amy")
        val bob = driver.addUser("Bob", 1)
        // Opening Amy's profile counts as my visit; Bob's phone opens mine twice.
        driver.openLink("deep://app?pname=userpage&uid=${amy.id}")
        // Opening Amy's profile must record exactly one visit from me under Amy's id.
        driver.waitFor { driver.server.profile.state.visits[amy.id]?.get(me)?.times == 1 }
        // Two direct calls with id=me and uid=Bob count as Bob visiting my profile twice, giving
        // the "2次" count below.
        repeat(2) { java.net.URL("${driver.server.url}/api/user/aggregation?id=$me&uid=${bob.id}").readText() }

        driver.openLink("deep://app?pname=whovisitme")
        driver.waitFor { driver.current is UserWatchMeActivity && text(R.id.userWatchMeCount) == "2次" }
        val screen = driver.current!!
        driver.stopUnder(screen)
        val name = screen.findViewById<TextView>(R.id.userName).text as android.text.Spanned
        assertEquals("Bob", name.toString())
        // A single blur span over the name, plus the visible unlock button, is how a non-VIP sees
        // a visitor.
        assertEquals(1, name.getSpans(0, name.length, android.text.style.MaskFilterSpan::class.java).size)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnUnlock).visibility)

        // A row opens the VIP page in the web sheet; its button hands back 1 once the payment made me VIP.
        screen.findViewById<View>(R.id.userWatchMeCount).let { it.parent as View }.performClick()
        driver.waitFor { driver.dialogs.any { it.findViewById<View>(R.id.webView) != null } }
        driver.idle() // the sheet slides in, then loads its page
        val web = driver.dialogs.firstNotNullOf { it.findViewById<com.quavatro.ingkee.common.widget.webkit.InKeWebView>(R.id.webView) }
        driver.waitFor { shadowOf(web).lastLoadedUrl == "${driver.server.url}/vip/charge/index.html" }
        // The shadow WebView runs no script, so the test checks that the page holds the bridge
        // calls and then makes those calls itself on the registered interface.
        val page = java.net.URL(shadowOf(web).lastLoadedUrl).readText()
        assert("InkeJsBridge.sendResult(1);InkeJsBridge.closePage()" in page)
        // VIP is set on the server before the bridge reports 1, so the refresh that follows sees
        // me as VIP.
        driver.server.users.state.users[me]!!.isVip = true
        val bridge = shadowOf(web).getJavascriptInterface("InkeJsBridge") as com.quavatro.ingkee.common.widget.webkit.InKeWebView.Bridge
        bridge.sendResult(1)
        bridge.closePage()
        // After unlock the button is invisible and no blur span covers the three letters of "Bob".
        driver.waitFor { screen.findViewById<View>(R.id.btnUnlock).visibility == View.INVISIBLE && text(R.id.userName).let { it == "Bob" } &&
            (screen.findViewById<TextView>(R.id.userName).text as? android.text.Spanned)?.getSpans(0, 3, android.text.style.MaskFilterSpan::class.java).isNullOrEmpty() }
        driver.waitFor { driver.dialogs.none { it.findViewById<View>(R.id.webView) != null } }

        // With VIP a row tap opens the visitor's profile instead of the sheet.
        screen.findViewById<View>(R.id.userWatchMeCount).let { it.parent as View }.performClick()
        driver.waitFor { driver.current is UserInfoActivity && text(R.id.barTitle) == "Bob" }
    }

    @Test
    fun aRefreshOfWhoVisitedMeAfterTheVisitsAreGoneShowsOnlyTheEmptyView() {
        val me = driver.startSignedIn("13800003203")
        val bob = driver.addUser("Bob", 1)
        // One direct call records a single visit from Bob, so the list has one row before the
        // refresh.
        java.net.URL("${driver.server.url}/api/user/aggregation?id=$me&uid=${bob.id}").readText()
        driver.openLink("deep://app?pname=whovisitme")
        driver.waitFor { driver.current is UserWatchMeActivity && text(R.id.userName) == "Bob" }
        val screen = driver.current!!
        val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.watchMeUserRecyclerView)

        // Removing my visits on the server makes the next refresh return nothing.
        driver.server.profile.state.visits.remove(me)
        screen.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.watchMeUserRefreshLayout).autoRefresh()
        driver.waitFor { screen.findViewById<View>(R.id.watchMeEmptyView).visibility == View.VISIBLE }
        driver.idle()
        // After the empty view shows, the adapter must also hold no items, so no stale row remains
        // behind it.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun likersOfMyCardOpenTheirProfileAndMyCardAndAMutualLikeShowsBothLike() {
        val me = driver.startSignedIn("13800000045")
        val bob = driver.addUser("Bob")
        val amy = driver.addUser("Amy")
        val mine = driver.server.profile.addCard(me, "")
        val deleted = driver.server.profile.addCard(me, "")
        val bobs = driver.server.profile.addCard(bob.id, "")
        // Bob's phone likes my card, then Amy's my other one, which I delete.
        for ((liker, card) in listOf(bob.id to mine.id, amy.id to deleted.id)) {
            (java.net.URL("${driver.server.url}/api/card/like?uid=$liker&card_id=$card").openConnection() as java.net.HttpURLConnection)
                .apply { requestMethod = "POST" }.inputStream.readBytes()
            // The pause keeps the two likes apart in time; the list then puts Amy's later like at
            // row 0 and Bob's at row 1.
            Thread.sleep(5)
        }
        // Amy's liked card gets status 2 after the like, and tapping its image must then give the
        // deleted-card toast instead of opening it.
        deleted.status = 2

        LikedListActivity.Builder(driver.current!!).launch()
        driver.waitFor { driver.current is LikedListActivity && rows()?.childCount == 2 }

        assertEquals("Amy", rows()!!.getChildAt(0).findViewById<TextView>(R.id.likedListName).text.toString())
        rows()!!.getChildAt(0).findViewById<View>(R.id.likedListImg).performClick()
        driver.waitFor { ShadowToast.showedToast("该作品已删除") }
        rows()!!.getChildAt(1).findViewById<View>(R.id.likedListImg).performClick()
        driver.waitFor { driver.current is CardActivity }
        val card = driver.current!!
        card.finish()
        // The card screen is finished and the driver steps back so the liked list is current again
        // for the row click.
        driver.back(card)
        rows()!!.getChildAt(1).performClick()
        driver.waitFor { driver.current is UserInfoActivity && text(R.id.barTitle) == "Bob" }

        // Liking Bob's card back is mutual: the heartbeat screen shows.
        CardActivity.Builder(driver.current!!, bob.id, arrayOf(com.galleza.soulmatch.bean.VoiceCardFeedBean(bobs.id, bob.id, "Bob"))).launch()
        driver.waitFor { driver.current is CardActivity }
        driver.current!!.findViewById<View>(R.id.voiceCardLike).performClick()
        driver.waitFor { driver.current is BothLikeActivity && text(R.id.bothLikeNick) == "Bob" }
        // The heartbeat key orders the two uids, e.g. uids 9 and 4 give "4_9", so it does not
        // depend on who liked first.
        driver.waitFor { "${minOf(me, bob.id)}_${maxOf(me, bob.id)}" in driver.server.profile.state.heartBeats }
    }

    /**
     * Returns the child at that position in the profile item list of the current screen.
     */
    private fun item(index: Int) = driver.current!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.userInfoItems).getChildAt(index)

    private fun items() = driver.current!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.userInfoItems)
        ?.let { list -> (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() } }.orEmpty()

    /**
     * The recycler that lists the users who liked my cards on the current screen.
     */
    private fun rows() = driver.current!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.message_list_recyclerview)
}
