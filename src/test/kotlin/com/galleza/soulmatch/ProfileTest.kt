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

    private fun text(id: Int) = driver.current!!.findViewById<TextView>(id).text.toString()

    @Test
    fun ownProfileMoreEditsTheNicknameAndTheProfileShowsIt() {
        val uid = driver.startSignedIn("13800000042")
        driver.openLink("deep://app?pname=userpage&uid=$uid")
        driver.waitFor { driver.current is UserInfoActivity && text(R.id.barTitle) == "user13800000042" }
        driver.current!!.findViewById<View>(R.id.userInfoMore).performClick()
        driver.waitFor { driver.current!!.findViewById<EditText>(R.id.textEditText)?.text?.toString() == "user13800000042" }

        val edit = driver.current!!.findViewById<EditText>(R.id.textEditText)
        edit.setText("   ")
        driver.current!!.findViewById<View>(R.id.bar_right_btn).performClick()
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())
        edit.setText("Neo")
        driver.current!!.findViewById<View>(R.id.bar_right_btn).performClick()
        driver.waitFor { driver.server.users.state.users[uid]!!.nick == "Neo" }
        driver.waitFor { driver.current!!.findViewById<TextView>(R.id.barTitle)?.text?.toString() == "Neo" }
    }

    @Test
    fun anotherProfileOffersMessageVideoChatAndBlocking() {
        val me = driver.startSignedIn("13800000043")
        val amy = driver.addUser("Amy")
        driver.openLink("deep://app?pname=userpage&uid=${amy.id}")
        driver.waitFor { driver.current is UserInfoActivity && text(R.id.barTitle) == "Amy" }
        val profile = driver.current!!
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.userInfoOther).visibility)

        // Video chat: no coins for a minute yet, then enough.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        profile.findViewById<View>(R.id.llVideoChat).performClick()
        driver.waitFor { ShadowToast.showedToast("金币不足，请先充值哦") }
        driver.server.charge.state.gold[me] = 100
        driver.idle()
        profile.findViewById<View>(R.id.llVideoChat).performClick()
        driver.waitFor { driver.current is VideoLinkOne2OneActivity }
        driver.current!!.finish()
        driver.waitFor { driver.current === profile }

        profile.findViewById<View>(R.id.userInfoMore).performClick()
        driver.idle()
        val menu = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        menu.listView.performItemClick(null, 1, 1)
        driver.waitFor { amy.id in driver.server.profile.state.blacks[me].orEmpty() }
        driver.waitFor { ShadowToast.showedToast("已拉黑") }

        profile.findViewById<View>(R.id.userInfoMsg).performClick()
        driver.waitFor { driver.current is IMMessageListActivity }
    }

    @Test
    fun voiceCardLinkOpensTheCardMakerWithoutACardAndTheProfileWithOne() {
        val uid = driver.startSignedIn("13800000041")
        driver.openLink("deep://app?pname=createvoicecard")
        driver.waitFor { driver.current is VoiceCardCreateActivity }
        driver.server.profile.state.voiceCards += uid
        driver.openLink("deep://app?pname=createvoicecard")
        driver.waitFor { driver.current is UserInfoActivity }
    }
}
