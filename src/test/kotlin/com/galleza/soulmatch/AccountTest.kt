package com.galleza.soulmatch

import com.galleza.common.util.UserManager
import com.galleza.soulmatch.login.PhoneLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun newUserLogsInChoosesGenderAndLandsHomeThenGoesStraightHome() {
        driver.launch()
        driver.signIn("13800000001")
        val uid = UserManager.ins().uid
        assertTrue(uid > 0)
        driver.chooseGender(driver.current as ChooseSexActivity, male = true)
        driver.waitFor { driver.current is HomeActivity }
        assertEquals(1, driver.server.users.state.users[uid]!!.gender)

        driver.launch()
        driver.waitFor { driver.current is HomeActivity }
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
        login.findViewById<android.widget.EditText>(com.galleza.deep.R.id.phoneLoginCode).setText(if (code == "0000") "1111" else "0000")
        login.findViewById<android.view.View>(com.galleza.deep.R.id.phoneLoginSubmit).performClick()
        driver.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(driver.current is PhoneLoginActivity)
        assertTrue(!UserManager.ins().isLogin)
    }
}
