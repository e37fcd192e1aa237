/*
 * Tests the lucky ball from the message tab. A verified user with microphone permission opens the
 * dialog and records a too-short take, which is refused and closes the dialog. A new dialog then
 * records an accepted take. The server must then hold exactly one message to Amy, and Amy's reply
 * must appear in the message list.
 */
package com.galleza.soulmatch

import android.Manifest
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LuckyBallTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /**
     * Reads a field declared on the object's own class by reflection; !! throws if the field holds
     * null.
     */
    private fun field(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!

    /** Holds the record button [seconds] long, the microphone (a Robolectric stand-in) filling the file meanwhile. */
    private fun record(dialog: LuckyBallDialog, seconds: Long) {
        val button = dialog.dialog!!.findViewById<View>(R.id.luckyBallRecordBtn)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 100f, 0))
        // The recorder's file path is read through the dialog's pVoiceRecord and its recorder,
        // after the press has started the take.
        val path = field(field(field(dialog, "pVoiceRecord"), "recorder"), "path") as String
        // 64 bytes of 1 so the file is not empty when the take is judged.
        File(path).writeBytes(ByteArray(64) { 1 })
        // Advances the main looper's clock by seconds. 2 falls under the 3.0 s minimum in the
        // refusal toast, and 4 passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 100f, 0))
    }

    @Test
    fun aLuckyBallRecordedOnTheMessageTabReachesTheSelectedWomenAndATooShortOneIsRefused() {
        val amy = driver.addUser("Amy").id
        // authentication = 1 marks this user as verified on the server.
        val me = driver.startSignedIn("13800000171").also { driver.server.users.state.users[it]!!.authentication = 1 }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val home = driver.current as HomeActivity
        home.findViewById<LinearLayout>(R.id.home_tab_bar).findViewWithTag<View>(HomeActivity.TAB_MESSAGE).performClick()
        val entrance = { home.findViewById<View>(R.id.luckyBallEntrance) }
        driver.waitFor { entrance()?.visibility == View.VISIBLE }

        entrance()!!.performClick()
        val dialog = { home.supportFragmentManager.fragments.filterIsInstance<LuckyBallDialog>().lastOrNull() }
        // One row in the user group: Amy, the only other user added.
        driver.waitFor { dialog()?.dialog?.findViewById<RecyclerView>(R.id.luckyBallUserGroup)?.childCount == 1 }

        record(dialog()!!, 2)
        driver.waitFor { ShadowToast.showedToast("录音时长不能低于3.0秒哦") }
        // the refused take closes the dialog; a new tap opens a new one
        val refused = dialog()
        entrance()!!.performClick()
        driver.waitFor { dialog() !== refused && dialog()?.dialog?.findViewById<RecyclerView>(R.id.luckyBallUserGroup)?.childCount == 1 }
        record(dialog()!!, 4)
        driver.waitFor { ShadowToast.showedToast("已成功抛出缘分绣球") && entrance()!!.visibility == View.GONE }
        driver.waitFor { driver.server.messages.state.messages.any { it.receiver == amy } }
        // Exactly one message reaches Amy, even though there were two takes.
        assertEquals(1, driver.server.messages.state.messages.count { it.receiver == amy })
        // Amy answers: the ball made no open chat of hers, so her message refreshes the list.
        driver.server.messages.send(amy, me, 1, JsonObject().apply { add("text_content", JsonObject().apply { addProperty("content", "hi") }) })
        val list = home.findViewById<RecyclerView>(R.id.messageRecyclerView)
        driver.waitFor { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.chatLastMessage)?.text == "hi" } }
    }
}
