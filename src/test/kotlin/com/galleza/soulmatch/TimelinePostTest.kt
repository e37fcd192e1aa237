/*
 * Checks one timeline post's comment screen against the test server. It covers showing a comment
 * seeded on the server, replying to it, long-press deletion of one's own comment only, and sending
 * a comment after the post is deleted on the server. Child 0 of the comment list is a header, so
 * comment rows start at child 1. The rows and texts lambdas re-read the list on every call because
 * it rebinds after each change.
 */
package com.galleza.soulmatch

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.bean.TimelinePost
import com.galleza.soulmatch.bean.TimelinePostBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.TimelineBackend

@RunWith(RobolectricTestRunner::class)
class TimelinePostTest {
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    @Test
    fun aCommentOnAPostIsRepliedToAndDeletedAndACommentOnAGonePostToasts() {
        // Amy's account exists on the server before this phone signs in.
        val amy = driver.addUser("Amy").id
        driver.startSignedIn("13800000191")
        val timeline = driver.server.timeline
        val post = timeline.add(amy, "晚霞")
        timeline.comments += TimelineBackend.Comment(post.id, amy, null, "好看吗")
        // The screen is handed only the post id and loads the rest from the server.
        TimelinePostActivity.Launcher(driver.current!!, TimelinePost(TimelinePostBean(post.id))).start()
        driver.open()
        val screen = driver.current as TimelinePostActivity
        val list = screen.findViewById<RecyclerView>(R.id.timelinePostComments)
        // Starts at 1 to skip the header child.
        val rows = { (1 until list.childCount).map { list.getChildAt(it) } }
        val texts = { rows().map { it.findViewById<TextView>(R.id.commentText).text.toString() } }
        fun send(text: String) {
            screen.findViewById<EditText>(R.id.timelinePostInput).setText(text)
            screen.findViewById<View>(R.id.timelinePostSend).performClick()
        }
        driver.waitFor { texts() == listOf("好看吗") }

        // a tap on the header hides the tips; a tap on Amy's comment replies to her
        list.getChildAt(0).performClick()
        driver.waitFor { list.getChildAt(0).findViewById<View>(R.id.comment_tips).visibility == View.GONE }
        // Tapping Amy's row makes the next send a reply, which shows with a reply prefix and her
        // nick.
        rows()[0].performClick()
        driver.idle()
        send("好看")
        driver.waitFor { texts() == listOf("好看吗", "回复 Amy：好看") }

        // Amy's comment on Amy's post is not mine to delete; my reply is
        rows()[0].performLongClick()
        driver.idle()
        // A long press on someone else's comment opens no dialog at all.
        assertTrue(driver.dialogs.none { it.isShowing })
        rows()[1].performLongClick()
        driver.waitFor { driver.dialogs.any { it.isShowing } }
        // The dialog's action item deletes the comment, both on screen and in the server's comment
        // list.
        driver.dialogs.last { it.isShowing }.findViewById<View>(R.id.action_item_action).performClick()
        driver.waitFor { texts() == listOf("好看吗") && ShadowToast.showedToast("该评论已删除") }
        assertEquals(listOf("好看吗"), timeline.comments.map { it.text })

        // Amy deletes the post meanwhile: the comment fails
        timeline.state.posts.remove(post.id)
        send("还在吗")
        driver.waitFor { ShadowToast.showedToast("发送评论失败") }
    }
}
