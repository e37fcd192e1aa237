/*
 * Drives the one-to-one chat screen through AppDriver under Robolectric. Each test signs in with
 * its own phone number and opens the chat with a newly added peer through a deep link. It then
 * acts on the screen's views and checks both the message rows shown and the state held by
 * driver.server. openChat has to run first, because chat, shown, type and send all cast
 * driver.current to IMMessageListActivity. The peer's side is played by calling driver.server
 * directly, and waitFor polls until the screen catches up.
 */
package com.galleza.soulmatch

import android.Manifest
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.voice.widget.UploadProgressDialog
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * JUnit builds a new ChatTest for each test method, so each test gets its own driver and
     * server state.
     */
    private val driver = AppDriver()

    /**
     * Runs after every test, whether it passed or failed, so the driver is shut down before the
     * next test builds a new one.
     */
    @After
    fun close() = driver.close()

    /** Another phone's account, as the stand-in holds it. */
    /** Signs a man in and opens the chat with a new woman from its deep link; answers her uid. */
    private fun openChat(phone: String): Int {
        // startSignedIn returns the signed-in uid; here it is needed only to wait until
        // driver.server reports that uid connected.
        val me = driver.startSignedIn(phone)
        val peer = driver.addUser("Amy").id
        // The link is opened only after the connection is up, so pushes from driver.server can
        // reach the app by the time the tests send replies.
        driver.waitFor { driver.server.conn.isConnected(me) }
        // The peer's uid goes into the peer_id query parameter; pname selects the message page.
        driver.openLink("deep://app?pname=message&peer_id=$peer")
        // The conversation opens once the peer's profile is in: her name shows.
        driver.waitFor { (driver.current as? IMMessageListActivity)?.findViewById<TextView>(R.id.messageListName)?.text?.toString() == "Amy" }
        // Tests that play the peer's side pass this uid to driver.server as sender or as the other
        // party.
        return peer
    }

    /**
     * This is a getter, so it re-reads driver.current on every use. If another activity is on top,
     * for example the profile opened in tappingMyOwnAvatarOpensMyProfile, the cast throws
     * ClassCastException.
     */
    private val chat get() = driver.current as IMMessageListActivity

    /** The texts of the message rows on screen, top down. */
    private fun shown(): List<String> {
        // If the list is missing, the result is "?" rather than an exception, so a comparison
        // inside waitFor simply fails and polling goes on.
        val list = chat.findViewById<RecyclerView>(R.id.messageListContent) ?: return listOf("?")
        // Only children attached to the RecyclerView are read, so the result is what is laid out
        // on screen, not the adapter's full data. Rows without a message_item_text view are
        // dropped by mapNotNull.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.message_item_text)?.text?.toString() }
    }

    /**
     * setText fires any text watchers on the field; the length cut and the sticker lookup tested
     * below both follow a single setText call.
     */
    private fun type(text: String) = chat.findViewById<EditText>(R.id.messageListText).setText(text)

    /** Types [text], sends it and waits until it shows. */
    private fun send(text: String) {
        type(text)
        // performClick runs the click listener at once, but the message reaches the list later,
        // hence the wait.
        chat.findViewById<View>(R.id.messageListSubmit).performClick()
        // The wait expects exactly one row, so send only completes in a chat that was empty before
        // it.
        driver.waitFor { shown() == listOf(text) }
    }

    @Test
    fun aSentTextAndThePeersReplyShowInTheOpenChat() {
        // Each test uses a different phone number, so each signs in as a different user.
        val peer = openChat("13800000031")
        // The uid comes from the app's UserManager; it is used below to address the reply and to
        // build the intimacy key.
        val me = com.galleza.common.util.UserManager.ins().uid
        send("hello")
        // After a send, the input field is expected to be empty.
        assertEquals("", chat.findViewById<EditText>(R.id.messageListText).text.toString())

        // Amy's phone answers; the connection tells this one, which pulls the newer messages by version.
        val reply = JsonObject().apply { add("text_content", JsonObject().apply { addProperty("content", "hi there") }) }
        // The peer is the sender and this user the receiver, with 1 as the message type; the body
        // nests the text under text_content.content.
        driver.server.messages.send(peer, me, 1, reply)
        driver.waitFor { shown() == listOf("hello", "hi there") }
        // Intimacy is keyed "<me>_<peer>". After one message each way the expected value is 2;
        // compare the gift test, where a single gift leaves 1.
        assertEquals(2, driver.server.users.state.intimacy["${me}_$peer"])
    }

    @Test
    fun aTextOver140CharactersIsCutTo140WithAToast() {
        openChat("13800000032")
        // All 150 characters arrive in one setText.
        type("x".repeat(150))
        // The field keeps 140 of the 150 characters, so the extra 10 are dropped rather than the
        // whole text refused.
        assertEquals(140, chat.findViewById<EditText>(R.id.messageListText).text.length)
        // ShadowToast records the text of the latest toast; the test expects the app's message for
        // the 140-character limit.
        assertEquals("最多输入140个字符", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun clearingFromTheMoreSheetEmptiesTheChatOnBothSides() {
        val peer = openChat("13800000033")
        val me = com.galleza.common.util.UserManager.ins().uid
        send("hello")

        // The more button opens a sheet, which driver.dialogs picks up once it shows.
        chat.findViewById<View>(R.id.message_list_more).performClick()
        driver.waitFor { driver.dialogs.isNotEmpty() }
        // last() is the newest dialog, which here is the sheet just opened.
        driver.dialogs.last().findViewById<View>(R.id.action_item_clear).performClick()
        // No message rows remain attached once the clear has taken effect.
        driver.waitFor { shown().isEmpty() }
        // The server's store holds no message between this pair, so the clear reached the server
        // and did not only empty the screen.
        assertEquals(0, driver.server.messages.state.messages.count { it.between(me, peer) })
    }

    @Test
    fun aStickerFoundByTheTypedWordIsSentAndTheFreeMessageCountDrops() {
        val peer = openChat("13800000034")
        val field = chat.findViewById<EditText>(R.id.messageListText)
        // The hint must show 3 before anything is typed, so the later drop to 2 is a change caused
        // by the sticker send.
        driver.waitFor { field.hint == "免费消息*3" }
        // Typing the word is what brings up the matching stickers; no button is pressed.
        type("哈哈")
        val stickers = chat.findViewById<RecyclerView>(R.id.messageEmotionList)
        // Exactly one sticker is expected to match this word.
        driver.waitFor { stickers.visibility == View.VISIBLE && stickers.childCount == 1 }
        stickers.getChildAt(0).performClick()
        // Waits for the server to hold a message of type 14 addressed to the peer.
        driver.waitFor { driver.server.messages.state.messages.any { it.type == 14 && it.receiver == peer } }
        // One sticker sent takes the free count from 3 to 2.
        driver.waitFor { field.hint == "免费消息*2" }
    }

    @Test
    fun aGiftFromTheWallCostsItsCoinsAndShowsInTheChat() {
        val peer = openChat("13800000035")
        val me = com.galleza.common.util.UserManager.ins().uid
        // Gold is kept on the server per uid; 100 coins is enough for the gift checked below.
        driver.server.charge.state.gold[me] = 100
        // In this test, tapping the peer's avatar is the step that brings up the gift wall.
        chat.findViewById<View>(R.id.messageListOtherAvatar).performClick()
        val wall = chat.findViewById<android.view.ViewGroup>(R.id.messageListGiftWallView)
        // The wall loads asynchronously; the gift's name appearing anywhere on screen means it has
        // loaded.
        driver.waitFor { driver.screen().contains("玫瑰") }
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT collects every view under the wall whose text contains the name,
        // ignoring case.
        wall.findViewsWithText(found, "玫瑰", View.FIND_VIEWS_WITH_TEXT)
        // first() takes the first match in view order.
        found.first().performClick()
        // 100 − 90 means the gift cost 10 coins.
        driver.waitFor { driver.server.charge.state.gold[me] == 90 }
        // The gift row is counted through the adapter rather than shown(), because shown() keeps
        // only rows with a message_item_text view.
        driver.waitFor { chat.findViewById<RecyclerView>(R.id.messageListContent).adapter?.itemCount == 1 }
        // One gift and no text messages leaves intimacy at 1.
        assertEquals(1, driver.server.users.state.intimacy["${me}_$peer"])
    }

    @Test
    fun tappingMyOwnAvatarOpensMyProfile() {
        openChat("13800001506")
        val me = com.galleza.common.util.UserManager.ins().uid
        // The uid read above is what the opened profile's user_id extra must equal.
        chat.findViewById<View>(R.id.messageListMyAvatar).performClick()
        // The profile opens 100 ms later, once the keyboard panel is closed.
        driver.idle(200)
        // The profile is identified by its intent's user_id extra; 0 is the default if the extra
        // is absent, which never equals a real uid.
        driver.waitFor { (driver.current as? UserInfoActivity)?.intent?.getIntExtra("user_id", 0) == me }
    }

    @Test
    fun theVoiceButtonSwapsTheTextFieldForTheHoldToTalkButtonAndBack() {
        openChat("13800003201")
        val field = chat.findViewById<View>(R.id.messageListText)
        val hold = chat.findViewById<View>(R.id.btnSendVoice)
        // The voice button toggles between the text field and the hold-to-talk button.
        chat.findViewById<View>(R.id.messageListVoice).performClick()
        assertEquals(View.VISIBLE, hold.visibility)
        // The field becomes INVISIBLE, not GONE, while the hold button shows; on the second click
        // the hold button becomes GONE.
        assertEquals(View.INVISIBLE, field.visibility)
        chat.findViewById<View>(R.id.messageListVoice).performClick()
        assertEquals(View.GONE, hold.visibility)
        assertEquals(View.VISIBLE, field.visibility)
    }

    @Test
    fun aRecordingThatLeftNoFileLeavesNoUploadDialogUp() {
        openChat("13800003202")
        // RECORD_AUDIO is granted up front so the touch on the hold button is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        chat.findViewById<View>(R.id.messageListVoice).performClick()
        // Held and released: the recorder wrote no file.
        val hold = chat.findViewById<View>(R.id.btnSendVoice)
        // obtain takes downTime, eventTime, action, x, y and metaState; both events use time 0 at
        // point (0, 0).
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The button is held for 2 seconds of looper time before release.
        driver.idle(2000)
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Lets the work posted after the release run, so any dialog it would show is already up.
        driver.idle()
        // The screen dump is the failure message, so a failing run shows what was on screen.
        assertTrue(driver.screen(), driver.dialogs.none { it is UploadProgressDialog })
    }
}
