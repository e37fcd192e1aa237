/*
 * Tests video and voice matching opened by deep link. signInToHome sets up a verified user with
 * 100 coins and camera and microphone granted. A woman is put into the matching queue directly on
 * the server, so the match screen pairs with her and starts a call. Each call is answered through
 * driver.server.calls.respond and hung up from the call screen. The last two tests cover the
 * prompt for an unverified user and the toast when coins run out.
 */
package com.galleza.soulmatch

import android.Manifest
import android.widget.TextView
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.LinkMatchActivity
import com.galleza.soulmatch.link.LinkOne2OneActivity
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.voice.VoiceCardCreateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MatchTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** A new man signed in on home, [verified], with a minute's coins, camera and microphone granted. */
    private fun signInToHome(phone: String, verified: Boolean = true): Int {
        val me = driver.startSignedIn(phone)
        driver.waitFor { driver.server.conn.isConnected(me) }
        if (verified) driver.server.users.state.users[me]!!.authentication = 1
        driver.server.charge.state.gold[me] = 100
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Every media source gets a default MediaInfo, so players made during the call can
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        return me
    }

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Presses back on the match [screen]: it closes and asks the stand-in to stop, which then no longer queues [me]. */
    private fun leave(screen: android.app.Activity, me: Int) {
        // Only requests after this count are searched, so a stop sent earlier cannot satisfy the
        // wait.
        val sent = driver.server.state.received.size
        screen.onBackPressed()
        driver.back(screen)
        driver.waitFor { driver.server.state.received.drop(sent).any { it.startsWith("/api/matching/stop") } }
        // After the stop, the user is in neither the video queue nor the voice queue.
        assertTrue(me !in driver.server.matches.state.video && me !in driver.server.matches.state.voice)
    }

    @Test
    fun theVideoMatchPairsMeWithAWaitingWomanWhoseAnswerConnectsTheCallAndLeavingStopsMatching() {
        val me = signInToHome("13800000181")
        // another phone's woman already waits in the video queue
        val amy = driver.addUser("Amy").id
        driver.server.matches.join(amy, driver.server.matches.state.video)

        driver.openLink("deep://app?pname=videomatch")
        val match = driver.current!!
        assertTrue(driver.screen(), match is LinkMatchActivity && driver.screen().contains("视频匹配中…"))
        driver.waitFor { driver.current is VideoLinkOne2OneActivity }
        val call = driver.current as VideoLinkOne2OneActivity
        // The call the match made has type 3 here, and type 2 in the voice test below.
        assertEquals(3, driver.server.calls.state.calls.single { it.caller == me && it.callee == amy }.type)
        // the call covers the match screen, which closes
        driver.stopUnder(call)
        driver.back(match)

        // Amy's answer connects the call, and the timer reaching 00:01 shows it is running.
        driver.server.calls.respond(amy, 0)
        driver.waitFor { text(call, R.id.link_linking_message) == "00:01" }
        call.findViewById<TextView>(R.id.link_hangup).performClick()
        // Hanging up finishes the call screen and removes the call from the server.
        driver.waitFor { call.isFinishing && driver.server.calls.state.calls.isEmpty() }
        driver.back(call)

        // a man goes back to matching once the call ends, queued again until he leaves
        driver.waitFor { driver.current is LinkMatchActivity && me in driver.server.matches.state.video }
        leave(driver.current!!, me)
        assertTrue(driver.screen(), driver.current is HomeActivity)
    }

    @Test
    fun theVoiceMatchCallsTheWaitingWomanOnTheVoicePage() {
        val me = signInToHome("13800000182")
        driver.server.calls.state.voiceMarquee = ""
        val amy = driver.addUser("Amy").id
        driver.server.matches.join(amy, driver.server.matches.state.voice)

        driver.openLink("deep://app?pname=audiomatch")
        val match = driver.current!!
        assertTrue(driver.screen(), match is LinkMatchActivity && driver.screen().contains("语音匹配中…"))
        driver.waitFor { driver.current is LinkOne2OneActivity }
        val page = driver.current!!
        // The voice match opens the call page with a "from" extra of 1.
        assertEquals(1, page.intent.getIntExtra("from", 0))
        assertEquals(2, driver.server.calls.state.calls.single { it.caller == me && it.callee == amy }.type)
        driver.stopUnder(page)
        driver.back(match)

        driver.server.calls.respond(amy, 0)
        // Waits until the page shows Amy and the alert manager has left the calling state.
        driver.waitFor { text(page, R.id.linkOne2OneTaName) == "Amy" && !LinkAlertManager.isCalling() }
        page.findViewById<android.view.View>(R.id.linkOne2OneHangUp).performClick()
        // After hang-up the alert manager must also be idle before back is pressed.
        driver.waitFor { page.isFinishing && driver.server.calls.state.calls.isEmpty() && LinkAlertManager.isIdle() }
        driver.back(page)
        assertTrue(driver.screen(), driver.current is HomeActivity)
    }

    @Test
    fun withoutAVoiceCardOrVerificationTheMatchScreenPromptsForOne() {
        signInToHome("13800000183", verified = false)
        driver.openLink("deep://app?pname=videomatch")
        val match = driver.current!!
        driver.waitFor { driver.screen().contains("录制语音签名或完成真人认证后即可匹配") }
        // The prompt's record-voice button opens voice card creation and closes the match screen.
        driver.dialogs.last().findViewById<TextView>(R.id.btnRecordVoice).performClick()
        driver.waitFor { driver.current is VoiceCardCreateActivity && match.isFinishing }
    }

    @Test
    fun withoutCoinsTheMatchScreenToastsTheServersWordAndCloses() {
        val me = signInToHome("13800000184")
        // With 0 coins, the server's refusal is shown as a toast and home is back in front.
        driver.server.charge.state.gold[me] = 0
        driver.openLink("deep://app?pname=videomatch")
        driver.waitFor { ShadowToast.showedToast("金币不足，请先充值哦") && driver.current is HomeActivity }
    }
}
