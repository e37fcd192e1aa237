package com.galleza.soulmatch

import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galleza.deep.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimelineTest {
    private val driver = AppDriver()
    private val timeline = driver.server.timeline

    @Before
    fun media() = FakeMediaStore.install()

    @After
    fun close() = driver.close()

    /** The recommend feed of the timeline tab: the pager's first page, made first. */
    private fun recommendFeed(home: HomeActivity): RecyclerView {
        home.findViewById<LinearLayout>(R.id.home_tab_bar).findViewWithTag<View>(HomeActivity.TAB_TIMELINE).performClick()
        driver.waitFor { home.findViewById<ViewPager>(R.id.timelineViewPager)?.childCount == 2 }
        return home.findViewById<ViewPager>(R.id.timelineViewPager).getChildAt(0) as RecyclerView
    }

    private fun RecyclerView.row(text: String): View? = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.timelineItemText).text.toString() == text }

    @Test
    fun theFeedShowsPostsALikeCountsUpAndBackAndTwoPickedPicturesArePublished() {
        val amy = driver.addUser("Amy", 0)
        val sunset = timeline.add(amy.id, "海边的日落")
        val me = driver.startSignedIn("13800000061")
        val home = driver.current as HomeActivity
        val feed = recommendFeed(home)
        driver.waitFor { feed.row("海边的日落") != null }
        val row = feed.row("海边的日落")!!
        assertEquals("Amy", row.findViewById<TextView>(R.id.timelineItemNick).text.toString())

        // A like counts up, a second tap takes it back; a like the stand-in had already (1100) counts as liked.
        val like = row.findViewById<TextView>(R.id.timelineItemLike)
        assertEquals("赞 0", like.text.toString())
        like.performClick()
        driver.waitFor { like.text.toString() == "已赞 1" }
        assertEquals(setOf(me), sunset.likes)
        driver.idle()
        like.performClick()
        driver.waitFor { like.text.toString() == "赞 0" }
        assertTrue(sunset.likes.isEmpty())
        sunset.likes += me
        driver.idle()
        like.performClick()
        driver.waitFor { like.text.toString() == "已赞 1" }

        // Two pictures picked from the album are published and appear in the feed.
        FakeMediaStore.addImage("Camera", "beach")
        FakeMediaStore.addImage("Camera", "garden")
        home.findViewById<View>(R.id.timelinePost).performClick()
        driver.waitFor { home.supportFragmentManager.fragments.any { it is MediaPickDialog && it.view != null } }
        driver.idle(1000)
        val picker = home.supportFragmentManager.fragments.filterIsInstance<MediaPickDialog>().single().requireView()
        val pages = picker.findViewById<ViewPager>(R.id.mediaPickViewPager)
        val grid = (0 until pages.childCount).map { pages.getChildAt(it) as RecyclerView }.single { it.adapter is MediaPickDialog.ImageAdapter }
        driver.waitFor { grid.childCount == 2 }
        (0 until 2).forEach { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.mediaPickSelectClick).performClick() }
        picker.findViewById<View>(R.id.mediaPickNext).performClick()
        driver.waitFor { home.supportFragmentManager.fragments.any { it is TimelinePostDialog && it.view != null } }
        val post = home.supportFragmentManager.fragments.filterIsInstance<TimelinePostDialog>().single().requireView()
        post.findViewById<EditText>(R.id.timelinePostText).setText("周末出游")
        post.findViewById<View>(R.id.timelinePostPublish).performClick()
        driver.waitFor { feed.row("周末出游") != null }
        val published = timeline.state.posts.values.last()
        assertEquals(me, published.uid)
        assertEquals(2, published.images.size)
        assertTrue(published.images.all { it in driver.server.users.state.uploads })
        assertEquals(2, feed.row("周末出游")!!.findViewById<GridLayout>(R.id.timelineItemMedia).childCount)
    }
}
