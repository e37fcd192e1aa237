/*
 * Shows a post's pictures full screen in a ViewPager, built from shownImages so the tapped index
 * matches the feed row. The launcher passes the content and the tapped index. onCreate wraps the
 * images in ImageData, pages them with an "n/total" indicator, and closes the screen on any tap on
 * a picture.
 */
package com.galleza.soulmatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.repository.entity.TimelineContent
import com.galleza.soulmatch.repository.entity.TimelineImageContent
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

/** What a post shows as pictures, in order: its images, then a video's cover (the feed row and the pager agree on the index). */
fun TimelineContent.shownImages(): List<TimelineImageContent> =
    images.orEmpty() + listOfNotNull(video?.cover?.takeIf { it.isNotEmpty() }?.let(::TimelineImageContent))

/** A post's pictures (a video post: its cover) full screen, paged, from the one tapped. */
class TimelinePostContentActivity : BaseActivity() {
    // Built with the content and the tapped picture's index in shownImages order.
    class Launcher(private val context: Context, private val content: TimelineContent, private val index: Int) {
        fun start() {
            val intent = Intent(context, TimelinePostContentActivity::class.java).putExtra("content", content).putExtra("index", index)
            // startActivity from a context that is not an activity needs NEW_TASK, so the flag is
            // added only then.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeline_post_content)
        // Without content the screen finishes at once.
        val content = intent.getParcelableExtra<TimelineContent>("content") ?: return finish()
        val data = ImageData(content.shownImages())
        val indicator = findViewById<TextView>(R.id.timelineContentIndicator)
        val pager = findViewById<ViewPager>(R.id.timelineContentPager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = data.images.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            // Each page is a new drawee added to the container and returned as its key.
            // isViewFromObject matches it by identity, and destroyItem removes it.
            override fun instantiateItem(container: ViewGroup, position: Int): Any = SafetySimpleDraweeView(container.context).also {
                it.setImageURI(data.getValue(position))
                it.setOnClickListener { finish() }
                container.addView(it)
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                data.indicator = position
                // The indicator is one-based, e.g. position 2 of 5 pages shows "3/5".
                indicator.text = "${position + 1}/${data.images.size}"
            }
        })
        // The launcher's index, default 0. The text is set here too, because selecting the page
        // already shown (index 0) fires no page change.
        data.indicator = intent.getIntExtra("index", 0)
        pager.currentItem = data.indicator
        indicator.text = "${data.indicator + 1}/${data.images.size}"
    }
}
