/*
 * Checks that pushes sent over the app's connection to driver.server reach their handlers, and
 * that the connection comes back after a logout and a new sign-in. signInToHome launches the app,
 * signs in, and handles the gender and profile screens only if they appear; it returns the uid
 * once HomeActivity is current. Pushes are plain maps given to driver.server.conn.push. Their
 * effect is read back from Robolectric's list of shown dialogs or from MessageFloatViewManager's
 * shared views.
 */
package com.galleza.soulmatch

import android.widget.TextView
import com.galleza.common.util.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    /**
     * A new driver and server for each test method.
     */
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    private fun signInToHome(phone: String): Int {
        driver.launch()
        driver.signIn(phone)
        (driver.current as? ChooseSexActivity)?.let { driver.chooseGender(it, male = true) }
        (driver.current as? CompleteInfoActivity)?.let { driver.completeMaleProfile(it, "Tom") }
        // Sign-in is done only when HomeActivity is current, whichever of the optional screens
        // were shown.
        driver.waitFor { driver.current is HomeActivity }
        // The uid is read from UserManager after sign-in, so a second sign-in with the same phone
        // can be compared with the first.
        return UserManager.ins().uid
    }

    /**
     * getShownDialogs keeps every dialog shown so far, so the isShowing filter leaves only those
     * still up. android.R.id.message is the message view of the platform alert layout; dialogs
     * without it are skipped.
     */
    private fun shownTexts() = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    @Test
    fun pushesReachTheirHandlersOnceAndTheConnectionComesBackAfterLoggingInAgain() {
        val uid = signInToHome("13800000011")
        driver.waitFor { driver.server.conn.isConnected(uid) }
        driver.server.conn.push(uid, mapOf("tp" to "system.reward", "title" to "Reward", "content" to "10 coins"))
        // Waits for the reward text to appear in a dialog.
        driver.waitFor { "10 coins" in shownTexts() }
        // The extra idle gives a second handling of the same push time to show before the check.
        driver.idle()
        // Exactly one dialog with the text means the push was handled once.
        assertEquals(listOf("10 coins"), shownTexts())
        // Dismissing these dialogs keeps them out of the check after the second sign-in.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        UserManager.ins().logout()
        // Logging out must make driver.server see the connection drop.
        driver.waitFor { !driver.server.conn.isConnected(uid) }
        // Signing in again with the same phone yields the same uid.
        assertEquals(uid, signInToHome("13800000011"))
        driver.waitFor { driver.server.conn.isConnected(uid) }
        // "level" is sent as 5; the expected dialog text carries the same number.
        driver.server.conn.push(uid, mapOf("tp" to "user.rich_level", "level" to 5))
        driver.waitFor { shownTexts().isNotEmpty() }
        driver.idle()
        // Only the new dialog may be showing, because the earlier ones were dismissed above.
        assertEquals(listOf("财富等级升到 5 级"), shownTexts())
    }

    @Test
    fun aCallBannerShowsOverTheAppAndACancelOverTheConnectionHidesIt() {
        val uid = signInToHome("13800000012")
        driver.waitFor { driver.server.conn.isConnected(uid) }
        val amy = driver.addUser("Amy").id
        // a call push over the connection, as the stand-in sends one when someone calls
        driver.server.conn.push(uid, mapOf("tp" to "push", "type" to "call", "busi_type" to "video.call", "sender" to amy,
            "alert" to mapOf("title" to "Amy", "body" to "邀请你视频通话")))
        // linkMessageView is a single shared view; the banner counts as shown while it is a child
        // of containerView and that container is attached to a window.
        val banner = MessageFloatViewManager.linkMessageView
        driver.waitFor { banner.parent === MessageFloatViewManager.containerView && MessageFloatViewManager.containerView.isAttachedToWindow }

        // The cancel comes from the same sender as the call.
        driver.server.conn.push(uid, mapOf("tp" to "call.cancel.video", "sender" to amy))
        // After the cancel, the banner is detached and the container is off the window.
        driver.waitFor { banner.parent == null && !MessageFloatViewManager.containerView.isAttachedToWindow }
    }
}
