package com.galleza.soulmatch

import android.Manifest
import android.view.View
import android.widget.TextView
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.LinkOne2OneActivity
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.quavatro.meelivevideo.zego.ZegoFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** Logs a new man in, lands on home with the long connection open; camera and mic granted. */
    private fun signInToHome(phone: String): Int {
        val uid = driver.startSignedIn(phone)
        driver.waitFor { driver.server.conn.isConnected(uid) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // the pulled stream of the other side plays as any media would
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        return uid
    }

    /** Another phone's account holding [gold] coins, as the stand-in keeps it. */
    private fun other(nick: String, gold: Int) = driver.addUser(nick).also { driver.server.charge.state.gold[it.id] = gold }.id

    private fun success(answer: Map<String, Any?>) = (answer["data"] as Map<*, *>)["success"]

    /** The other phone calls me by video; its push opens the ringing screen. */
    private fun ringing(caller: Int, me: Int): VideoLinkOne2OneActivity {
        assertEquals(0, success(driver.server.calls.start(caller, me, 1)))
        driver.waitFor { driver.current is VideoLinkOne2OneActivity }
        return driver.current as VideoLinkOne2OneActivity
    }

    /** Closes the ended call's [screen] and waits for the request its destruction sends, which would end a next call. */
    private fun close(screen: VideoLinkOne2OneActivity) {
        val sent = driver.server.state.received.size
        driver.back(screen)
        driver.waitFor { driver.server.state.received.drop(sent).any { it.startsWith("/api/calling/") } }
    }

    /** Opens the chat with [peer], taps its call button and, in the sheet, the row [item] once it reads [label]. */
    private fun pickFromChat(peer: Int, item: Int, label: String) {
        driver.openLink("deep://app?pname=message&peer_id=$peer")
        driver.waitFor { (driver.current as? IMMessageListActivity)?.findViewById<TextView>(R.id.messageListName)?.text?.toString() == "Amy" }
        driver.current!!.findViewById<View>(R.id.messageListLink).performClick()
        driver.waitFor { driver.dialogs.any { it.findViewById<TextView>(item)?.text == label } }
        driver.dialogs.last().findViewById<TextView>(item).performClick()
    }

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun answeringAVideoCallLinksBothRunsTheClockAndHangingUpEndsItWithTheCallerCharged() {
        val me = signInToHome("13800000031")
        val caller = other("Amy", 100)
        val screen = ringing(caller, me)
        assertEquals("拒绝", text(screen, R.id.link_hangup))

        screen.findViewById<TextView>(R.id.link_answer).performClick()
        driver.waitFor { text(screen, R.id.link_linking_message) == "00:01" }
        assertEquals("挂断", text(screen, R.id.link_hangup))
        assertEquals(80, driver.server.charge.state.gold[caller])

        // camera off during the call, then on again
        val camera = screen.findViewById<TextView>(R.id.link_switch_media_linking)
        camera.performClick()
        driver.waitFor { text(screen, R.id.link_switch_media_linking) == "开启摄像头" }
        assertTrue(!screen.model.isCameraOn)
        // the picture goes out in place of the camera through the video engine's filter
        assertTrue(ZegoFactory.mAVLiveInstance.videoFilter.mIsSendPic)

        screen.findViewById<TextView>(R.id.link_hangup).performClick()
        driver.waitFor { screen.isFinishing }
        driver.waitFor { driver.server.calls.state.calls.isEmpty() }
        assertEquals(80, driver.server.charge.state.gold[caller])
    }

    @Test
    fun aRefusedCallEndsForTheCallerACancelledOneClosesTheRingingScreenAndAnAnsweredVoiceCallOpensTheVoicePage() {
        val me = signInToHome("13800000032")
        val caller = other("Amy", 100)
        val refused = ringing(caller, me)
        refused.findViewById<TextView>(R.id.link_hangup).performClick()
        driver.waitFor { refused.isFinishing && driver.server.calls.state.calls.isEmpty() }
        close(refused)
        assertEquals(100, driver.server.charge.state.gold[caller])
        driver.waitFor { LinkAlertManager.isIdle() && !VideoLinkOne2OneActivity.isRunning() }

        val cancelled = ringing(caller, me)
        driver.server.calls.stop(caller)
        close(cancelled)

        // a voice call's push rings as an alert over the current screen; answering opens the voice page, linked
        driver.server.calls.state.voiceMarquee = ""
        assertEquals(0, success(driver.server.calls.start(caller, me, 0)))
        val alert = { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == "Amy 邀请你语音通话" } }
        driver.waitFor { alert() != null }
        // every look-up the push started has its answer before the call goes on
        Thread.sleep(300)
        driver.idle()
        (alert() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        driver.waitFor { driver.current is LinkOne2OneActivity && !LinkAlertManager.isCalling() }
        val page = driver.current!!
        driver.waitFor { text(page, R.id.linkOne2OneTaName) == "Amy" }
        // the caller hangs up: the page closes
        driver.server.calls.stop(caller)
        driver.waitFor { LinkAlertManager.isIdle() && page.isFinishing }
        driver.back(page)
        // a caller short of a minute's coins can't call
        assertEquals(5, success(driver.server.calls.start(other("Bob", 10), me, 1)))
    }

    @Test
    fun aVoiceCallRingsUntilAnsweredRunsItsClockWithTheCallerChargedAndEndsWhenTheOtherHangsUp() {
        val me = signInToHome("13800000033")
        val callee = other("Amy", 0)
        // no marquee: its 15 s animation would carry the test clock past the first second
        driver.server.calls.state.voiceMarquee = ""
        // short of a minute's coins: the call does not ring
        LinkAlertManager.startLink(callee, false)
        driver.waitFor { LinkAlertManager.isIdle() }
        assertTrue(driver.server.calls.state.calls.isEmpty())

        driver.server.charge.state.gold[me] = 50
        LinkAlertManager.startLink(callee, false)
        driver.waitFor { driver.current is LinkOne2OneActivity }
        val page = driver.current!!
        driver.waitFor { driver.server.calls.state.calls.any { it.caller == me && it.callee == callee } }
        assertTrue(LinkAlertManager.isCalling())
        driver.server.calls.respond(callee, 0)
        driver.waitFor { !LinkAlertManager.isCalling() && !LinkAlertManager.isIdle() }
        driver.idle(1100)
        assertEquals(1, LinkAlertManager.linkModel!!.linkTime.value)
        assertEquals(40, driver.server.charge.state.gold[me])

        driver.server.calls.stop(callee)
        driver.waitFor { LinkAlertManager.isIdle() }
        driver.back(page)
    }

    @Test
    fun aVoiceCallFromTheChatOpensTheVoicePageWhichTheAnswerConnectsAndHangingUpEndsForBoth() {
        val me = signInToHome("13800000034")
        driver.server.charge.state.gold[me] = 50
        driver.server.calls.state.voiceMarquee = ""
        val callee = other("Amy", 0)
        pickFromChat(callee, R.id.action_item_audio, "语音通话（10金币/分钟）")
        driver.waitFor { driver.current is LinkOne2OneActivity }
        val page = driver.current as LinkOne2OneActivity
        driver.waitFor { text(page, R.id.linkOne2OneTaName) == "Amy" }
        assertEquals(0, driver.server.calls.state.calls.single { it.caller == me && it.callee == callee }.type)

        driver.server.calls.respond(callee, 0)
        driver.waitFor { !LinkAlertManager.isCalling() }
        driver.idle(1100)
        assertEquals("00:01", text(page, R.id.linkOne2OneTime))
        assertEquals(40, driver.server.charge.state.gold[me])
        // my voice goes out through the voice engine on my link's stream
        assertEquals("$me", ZegoFactory.mAudioLiveInstance.liveRoom.publishingStream)

        page.findViewById<View>(R.id.linkOne2OneHangUp).performClick()
        driver.waitFor { page.isFinishing && driver.server.calls.state.calls.isEmpty() && LinkAlertManager.isIdle() }
        driver.back(page)
    }

    /** Waits for my video call screen once [her] phone rings with my call. */
    private fun calling(me: Int, her: Int): VideoLinkOne2OneActivity {
        driver.waitFor { driver.current is VideoLinkOne2OneActivity }
        driver.waitFor { driver.server.calls.state.calls.any { it.caller == me && it.callee == her && it.type == 1 && it.live == null } }
        return driver.current as VideoLinkOne2OneActivity
    }

    @Test
    fun aVideoCallFromHerProfileRingsHerHerAnswerLinksItAndTheViewsSwapAndBackUntilHangUp() {
        val me = signInToHome("13800000036")
        driver.server.charge.state.gold[me] = 100
        val her = other("Amy", 0)
        driver.openLink("deep://app?pname=userpage&uid=$her")
        driver.waitFor { driver.current is UserInfoActivity && text(driver.current!!, R.id.barTitle) == "Amy" }
        driver.current!!.findViewById<View>(R.id.llVideoChat).performClick()
        val screen = calling(me, her)

        driver.server.calls.respond(her, 0)
        driver.waitFor { text(screen, R.id.link_linking_message) == "00:01" }
        assertEquals(80, driver.server.charge.state.gold[me])

        // 美颜 brings my picture to the front; a tap on her small view swaps back
        val hers = screen.findViewById<View>(R.id.link_other_group)
        screen.findViewById<View>(R.id.tvBeautySetting).performClick()
        driver.waitFor { VideoLinkOne2OneActivity.isViewSwapped(screen) }
        assertTrue(hers.isAttachedToWindow)
        hers.performClick()
        assertTrue(!VideoLinkOne2OneActivity.isViewSwapped(screen) && hers.isAttachedToWindow)

        screen.findViewById<TextView>(R.id.link_hangup).performClick()
        driver.waitFor { screen.isFinishing && driver.server.calls.state.calls.isEmpty() }
        close(screen)
    }

    @Test
    fun aVideoCallFromTheChatRingsHerAndHerRefusalEndsMyScreen() {
        val me = signInToHome("13800000037")
        driver.server.charge.state.gold[me] = 100
        val her = other("Amy", 0)
        pickFromChat(her, R.id.action_item_video, "视频通话（20金币/分钟）")
        val screen = calling(me, her)
        driver.server.calls.respond(her, 1)
        driver.waitFor { screen.isFinishing }
        assertTrue(ShadowToast.showedToast("对方拒绝了你的通话邀请"))
        close(screen)
    }

    @Test
    fun theChatsVideoCallWithoutAMinutesCoinsAsksForACharge() {
        signInToHome("13800000035")
        pickFromChat(other("Amy", 0), R.id.action_item_video, "视频通话（20金币/分钟）")
        driver.waitFor { ShadowToast.showedToast("金币不足，请先充值哦") }
        assertTrue(driver.server.calls.state.calls.isEmpty())
    }
}
