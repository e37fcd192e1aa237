/*
 * Exercises the settings screen and the screens it opens, account cancellation and privacy,
 * against the test server held by AppDriver. Each test signs in a new account with its own phone
 * number and starts SettingActivity over home. It then taps views by id and waits for text,
 * toasts, dialogs or the server's recorded state to change. The failure paths come from editing
 * the server's state maps mid-test, for example removing the user, so that the app's next request
 * is refused.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galleza.common.util.UserManager
import com.galleza.deep.R
import com.galleza.soulmatch.login.PhoneLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** Signs [phone] in as a new male user and opens the settings screen from home, as the mine tab does. */
    private fun openSettings(phone: String): SettingActivity {
        // startSignedIn leaves a screen in front, and SettingActivity is started from it.
        driver.startSignedIn(phone)
        SettingActivity.Builder(driver.current!!).launch()
        driver.waitFor { driver.current is SettingActivity }
        return driver.current as SettingActivity
    }

    /**
     * Reads from whichever activity is in front, so after another screen opens it reads that
     * screen instead.
     */
    private fun text(id: Int) = driver.current!!.findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) {
        driver.current!!.findViewById<View>(id).performClick()
        // Runs the pending main-thread work so the click's effects are visible to the next check.
        driver.idle()
    }

    /**
     * Gives null when no dialog is showing. It reads the platform alert message id, so only
     * dialogs built that way yield text.
     */
    private fun latestDialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun settingsShowTheBindingAndCacheAndCheckVersionAndLogAndNetwork() {
        // A 2048-byte file in the cache dir makes the cache size read in KB. It is written before
        // the screen measures the cache.
        val junk = File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "junk").apply { writeBytes(ByteArray(2048)) }
        val settings = openSettings("13800000031")
        // The bound number is filled in asynchronously, so the test waits for it.
        driver.waitFor { text(R.id.setting_mobile_num) == "13800000031" }
        assertEquals(View.GONE, settings.findViewById<View>(R.id.setting_mobile_num_arrow).visibility)

        assertTrue(text(R.id.setting_cache_size), text(R.id.setting_cache_size).endsWith("KB"))
        tap(R.id.setting_clear_cache)
        // Clearing the cache shows 0B and deletes the file written above.
        driver.waitFor { text(R.id.setting_cache_size) == "0B" }
        assertFalse(junk.exists())

        tap(R.id.settingVersionUpdate)
        // With no newer version on the server, the check only shows a toast.
        driver.waitFor { ShadowToast.showedToast("已是最新版本") }
        // A latestVersion on the server makes the next check find an update, and the dialog's
        // message is that version's description.
        driver.server.profile.state.latestVersion = server.ProfileBackend.Version(2, "1.1.0", "${driver.server.url}/app.apk", "新功能")
        tap(R.id.settingVersionUpdate)
        driver.waitFor { latestDialogText() == "新功能" }
        // Dismissed so that later dialog reads do not match this dialog again.
        ShadowDialog.getLatestDialog().dismiss()

        tap(R.id.settingUploadLog)
        driver.waitFor { driver.server.profile.state.logReports.isNotEmpty() }
        // single() also asserts that one tap made exactly one report.
        val (uid, url) = driver.server.profile.state.logReports.single()
        assertEquals(UserManager.ins().uid, uid)
        // The bytes stored at the reported upload URL contain the signed-in uid.
        assertTrue(String(driver.server.users.state.uploads.getValue(url)).contains("uid=$uid"))
        driver.waitFor { ShadowToast.showedToast("日志上传成功") }

        tap(R.id.setting_network_diagnosis)
        // The diagnosis dialog reports a download of 65536 bytes from the server's speed_sample
        // endpoint.
        driver.waitFor { latestDialogText()?.contains("download ${driver.server.url}/api/public/speed_sample: 65536B") == true }
    }

    @Test
    fun logoutReturnsToTheLoginStep() {
        openSettings("13800000032")
        tap(R.id.setting_logout)
        driver.waitFor { driver.current is PhoneLoginActivity }
        // Logout clears the login flag as well as changing the screen.
        assertFalse(UserManager.ins().isLogin)
    }

    @Test
    fun cancellationNeedsTheAgreementAndRemovesTheAccount() {
        openSettings("13800000033")
        val uid = UserManager.ins().uid
        tap(R.id.setting_cancel)
        driver.waitFor { driver.current is UserCancellationActivity }
        val screen = driver.current!!
        // The cancellation button starts disabled, and ticking the agreement enables it.
        assertFalse(screen.findViewById<View>(R.id.cancellation).isEnabled)
        tap(R.id.agreement)
        assertTrue(screen.findViewById<View>(R.id.cancellation).isEnabled)
        tap(R.id.cancellation)
        // The request is sent only from the confirm button of the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        driver.waitFor { !UserManager.ins().isLogin }
        // The account is gone from the server, and the switcher shows its second child.
        assertFalse(uid in driver.server.users.state.users)
        assertEquals(1, screen.findViewById<android.widget.ViewSwitcher>(R.id.switcher).displayedChild)
        // Logging out starts over at the login step.
        driver.waitFor { driver.current is PhoneLoginActivity }
    }

    @Test
    fun cancellationRefusedByTheServerToastsAndKeepsTheAccount() {
        openSettings("13800000034")
        tap(R.id.setting_cancel)
        driver.waitFor { driver.current is UserCancellationActivity }
        // The user is deleted on the server before confirming, so the cancel request fails and the
        // app stays logged in.
        driver.server.users.state.users.remove(UserManager.ins().uid)
        tap(R.id.agreement)
        tap(R.id.cancellation)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_confirm).performClick()
        driver.waitFor { ShadowToast.showedToast("注销账号失败") }
        assertTrue(UserManager.ins().isLogin)
    }

    @Test
    fun privacySwitchesReadSendAndFlipBackOnFailure() {
        openSettings("13800000035")
        val uid = UserManager.ins().uid
        // Seeds two hidden flags for this uid, so both switches should read as selected once the
        // screen has loaded.
        driver.server.profile.state.hidden[uid] = mutableMapOf("gift" to true, "profile" to true)
        tap(R.id.setting_privacy)
        driver.waitFor { driver.current is PrivacySettingActivity }
        val gift = driver.current!!.findViewById<ImageView>(R.id.btn_gift)
        val privacy = driver.current!!.findViewById<ImageView>(R.id.btn_privacy)
        // Both read before the tap: a read answered after it would overwrite the flipped switch.
        driver.waitFor { gift.isSelected && privacy.isSelected }

        privacy.performClick()
        // Clicking a selected switch stores false on the server for that key.
        driver.waitFor { driver.server.profile.state.hidden[uid]?.get("profile") == false }
        assertFalse(privacy.isSelected)

        // A switch the server refuses goes back to what it was.
        val level = driver.current!!.findViewById<ImageView>(R.id.btn_level)
        // With the user removed, the level request is refused. Idling runs the click before the
        // wait watches it switch off again.
        driver.server.users.state.users.remove(uid)
        level.performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        driver.waitFor { !level.isSelected }
        // No level entry reached the server.
        assertEquals(null, driver.server.profile.state.hidden[uid]?.get("level"))
    }
}
