/*
 * Robolectric tests of sign-in and the profile steps that follow it. Each test drives the app
 * through AppDriver: it launches, signs in by phone, picks a gender, fills screens and waits for
 * the current activity. It then checks both the screens and the server's stored users and codes.
 * Server routes can be overridden to force failures, and the driver is closed after every test.
 */
package com.galleza.soulmatch

import com.galleza.common.util.UserManager
import com.galleza.soulmatch.login.PhoneLoginActivity
import org.junit.After
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.galleza.deep.R
import com.galleza.soulmatch.user.verify.UserVerifyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own driver and
     * server state.
     */
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun newUserLogsInChoosesGenderAndLandsHomeThenGoesStraightHome() {
        driver.launch()
        driver.signIn("13800000001")
        val uid = UserManager.ins().uid
        // A positive uid shows that the sign-in produced a signed-in user.
        assertTrue(uid > 0)
        driver.chooseGender(driver.current as ChooseSexActivity, male = true)
        // Choosing male stores gender 1 on the server.
        assertEquals(1, driver.server.users.state.users[uid]!!.gender)

        // The male profile step asks for nick and birth only; an empty nickname keeps Next off.
        val profile = driver.current as CompleteInfoActivity
        assertEquals(View.GONE, profile.findViewById<View>(R.id.llFemale).visibility)
        driver.pick(profile.findViewById(R.id.completeInfoBirth), R.id.birthConfirm)
        assertFalse(profile.findViewById<View>(R.id.completeInfoNext).isEnabled)
        driver.completeMaleProfile(profile, "Tom")
        driver.waitFor { driver.current is HomeActivity }
        val stored = driver.server.users.state.users[uid]!!
        assertEquals("Tom", stored.nick)
        assertTrue(stored.birth.isNotBlank())

        // A second launch with the profile complete skips both the login step and the profile
        // step.
        driver.launch()
        driver.waitFor { driver.current is HomeActivity }
    }

    @Test
    fun theBirthPickerOpensAndFillsTheBirthWhenTheDefaultBirthRequestFails() {
        // Every default_birth request now fails. The picker must still open and fill in a birth
        // date without the server's default.
        driver.server.route("/api/user/default_birth") { error("server down") }
        driver.launch()
        driver.signIn("13800000006")
        driver.chooseGender(driver.current as ChooseSexActivity, male = true)
        val birth = driver.current!!.findViewById<android.widget.TextView>(R.id.completeInfoBirth)
        driver.pick(birth, R.id.birthConfirm)
        assertTrue(birth.text.isNotBlank())
    }

    @Test
    fun newFemaleUserFillsTheWholeProfileThenIsAskedToVerify() {
        driver.launch()
        driver.signIn("13800000003")
        val uid = UserManager.ins().uid
        driver.chooseGender(driver.current as ChooseSexActivity, male = false)
        val profile = driver.current as CompleteInfoActivity
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.llFemale).visibility)

        // Avatar: the album's photo is uploaded and saved as the portrait.
        val photo = File(profile.cacheDir, "face.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The click is repeated until a dialog is showing, so a click made before the screen can
        // show its dialog is retried instead of failing the test.
        driver.waitFor {
            profile.findViewById<View>(R.id.completeInfoPhoto).performClick()
            driver.idle()
            ShadowDialog.getLatestDialog()?.isShowing == true
        }
        // Taps the dialog's album entry, matched by its exact text.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "相册")
        val album = shadowOf(profile).nextStartedActivityForResult
        // The album activity is answered directly through the activity result registry with the
        // file's Uri, so no real picker runs.
        profile.activityResultRegistry.dispatchResult(album.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // avatarUrl is set once the upload has answered. The next line checks that the same url
        // was saved as the portrait.
        driver.waitFor { profile.avatarUrl.isNotEmpty() }
        assertEquals(profile.avatarUrl, driver.server.users.state.users[uid]!!.portrait)

        // Pickers take the options the settings request brought; the sign is written on the edit screen.
        profile.findViewById<android.widget.EditText>(R.id.completeInfoNick).setText("Amy")
        driver.pick(profile.findViewById(R.id.completeInfoBirth), R.id.birthConfirm)
        // The pickers offer only options from the settings request, so the test waits until they
        // arrive.
        driver.waitFor { profile.emotionOptions.isNotEmpty() }
        for (field in listOf(R.id.completeInfoEmotion, R.id.tvHeight, R.id.tvJob)) driver.pick(profile.findViewById(field), R.id.tvConfirm)
        // Next stays off here because the sign is still empty, even with every picker filled.
        assertFalse(profile.findViewById<View>(R.id.completeInfoNext).isEnabled)
        profile.findViewById<View>(R.id.tvSign).performClick()
        driver.waitFor { driver.current is EditInfoActivity }
        val edit = driver.current!!
        edit.findViewById<android.widget.EditText>(R.id.edContent).setText("hello there")
        edit.findViewById<View>(R.id.tvAction).performClick()
        // Passes the edit screen's result back to the profile under request code 1001.
        driver.deliverResult(profile, 1001, edit)
        assertTrue(profile.findViewById<View>(R.id.completeInfoNext).isEnabled)

        // Next saves the profile; a female user who is not verified is asked to verify.
        profile.findViewById<View>(R.id.completeInfoNext).performClick()
        driver.waitFor { driver.current is UserVerifyActivity }
        val stored = driver.server.users.state.users[uid]!!
        assertEquals(listOf("Amy", "hello there"), listOf(stored.nick, stored.description))
        assertTrue(listOf(stored.birth, stored.emotion, stored.height, stored.job).none { it.isBlank() })

        // Once the stand-in has her verified, the launch goes straight home.
        stored.authentication = 1
        driver.launch()
        driver.waitFor { driver.current is HomeActivity }
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text matches exactly, not
     * only the first one found.
     */
    private fun clickText(root: View, text: String) {
        if (root is android.widget.TextView && root.text.toString() == text) root.performClick()
        else if (root is android.view.ViewGroup) for (i in 0 until root.childCount) clickText(root.getChildAt(i), text)
    }

    @Test
    fun takenNicknameIsClearedAndTheProfileStepStays() {
        // Stores another user with the nick Tom, so the new user's "Tom" is taken.
        driver.server.users.state.users[1] = server.UserBackend.Profile(1, "13900000000").apply { nick = "Tom" }
        driver.launch()
        driver.signIn("13800000004")
        driver.chooseGender(driver.current as ChooseSexActivity, male = true)
        val profile = driver.current as CompleteInfoActivity
        val nick = profile.findViewById<android.widget.EditText>(R.id.completeInfoNick)
        nick.setText("Tom")
        driver.pick(profile.findViewById(R.id.completeInfoBirth), R.id.birthConfirm)
        profile.findViewById<View>(R.id.completeInfoNext).performClick()
        driver.waitFor { org.robolectric.shadows.ShadowToast.showedToast("昵称已被使用，请换一个") }
        // After the rejection toast, the nick field is emptied and the profile screen is still the
        // current one.
        assertEquals("", nick.text.toString())
        assertTrue(driver.current === profile)
    }

    @Test
    fun backOnTheProfileStepLogsOutToTheLoginStep() {
        driver.launch()
        driver.signIn("13800000005")
        driver.chooseGender(driver.current as ChooseSexActivity, male = true)
        // Back on the profile step must sign the user out, as well as leave the screen.
        driver.current!!.findViewById<View>(R.id.back).performClick()
        driver.waitFor { driver.current is PhoneLoginActivity }
        assertFalse(UserManager.ins().isLogin)
    }

    @Test
    fun wrongCodeKeepsTheLoginStep() {
        driver.launch()
        driver.waitFor { driver.current is PhoneLoginActivity }
        val login = driver.current!!
        login.findViewById<android.widget.EditText>(com.galleza.deep.R.id.phoneLoginPhone).setText("13800000002")
        login.findViewById<android.view.View>(com.galleza.deep.R.id.phoneLoginSendCode).performClick()
        driver.waitFor { driver.server.users.state.codes["13800000002"] != null }
        val code = driver.server.users.state.codes["13800000002"]!!.code
        // Always sends a code that differs from the issued one: "1111" if the issued code is
        // "0000", and "0000" otherwise.
        login.findViewById<android.widget.EditText>(com.galleza.deep.R.id.phoneLoginCode).setText(if (code == "0000") "1111" else "0000")
        login.findViewById<android.view.View>(com.galleza.deep.R.id.phoneLoginSubmit).performClick()
        driver.waitFor { org.robolectric.shadows.ShadowToast.showedToast("验证码错误") }
        assertTrue(driver.current is PhoneLoginActivity)
        // After the error toast the user is still on the login step and not signed in.
        assertTrue(!UserManager.ins().isLogin)
    }
}
